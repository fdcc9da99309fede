package com.landario.common.masApi

/**
 * Constant names are the JSON wire values, so renaming one changes the protocol.
 */
enum class EventType {
	/** Called when Accounting-Start is received and processed  */
	MS_ACCT_START,
	/** Called when Accounting-Update is received and processed  */
	MS_ACCT_UPDATE,
	/** Called when Accounting-Stop is received and processed  */
	MS_ACCT_STOP,
	/** Called when Disconnect-Request to client gets NAK reply  */
	MS_CLIENT_DISCONNECT_NAK,
	/** Called when MS client sends DM-Fail  */
	MS_CLIENT_DM_FAIL,

	/** Web server request client to disconnect session  */
	MC_DISCONNECT_REQ
}
