/*
 * Lists the capability and transport ids a NetworkRequest carries, choosing the path by SDK level.
 * On API 31 and above each getter hands the request to NetworkRequestApi31. Below that, it probes
 * every id in a fixed list through NetworkRequestChecks and keeps the matches in list order.
 */
package app.compat

import android.net.NetworkRequest
import android.os.Build

object NetworkTypesCompat {
    private val defaultCapabilityIds = intArrayOf(13, 15, 14)

    /**
     * Returns the stored array itself, so a caller that writes into it changes what every later
     * caller sees.
     */
    fun getDefaultCapabilityIds(): IntArray {
        return defaultCapabilityIds
    }

    fun getCapabilityTypes(networkRequest: NetworkRequest): IntArray {
        return if (Build.VERSION.SDK_INT >= 31) {
            NetworkRequestApi31.capabilities(networkRequest)
        } else {
            // A request that matches none of these ids yields an empty array.
            val possibilities = intArrayOf(
                17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 36, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35,
                34, 8, 1, 25, 14, 16, 6, 9,
            )
            val result = mutableListOf<Int>()
            for (i in possibilities) {
                if (NetworkRequestChecks.hasCapability(networkRequest, i)) {
                    result.add(i)
                }
            }
            result.toIntArray()
        }
    }

    fun getTransportTypes(networkRequest: NetworkRequest): IntArray {
        return if (Build.VERSION.SDK_INT >= 31) {
            NetworkRequestApi31.transportTypes(networkRequest)
        } else {
            val possibilities = intArrayOf(2, 0, 3, 6, 10, 9, 8, 4, 1, 5)
            val result = mutableListOf<Int>()
            for (i in possibilities) {
                if (NetworkRequestChecks.hasTransport(networkRequest, i)) {
                    result.add(i)
                }
            }
            result.toIntArray()
        }
    }
}
