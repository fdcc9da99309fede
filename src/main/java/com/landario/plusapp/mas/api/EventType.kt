/*
 * Event kinds; Event's disconnect factory uses MC_DISCONNECT_REQ.
 */
package com.landario.plusapp.mas.api

enum class EventType {
    MS_ACCT_START,
    MS_ACCT_UPDATE,
    MS_ACCT_STOP,
    MS_CLIENT_DISCONNECT_NAK,
    MS_CLIENT_DM_FAIL,
    MC_DISCONNECT_REQ
}
