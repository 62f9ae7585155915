/*
 * Holds one BubbleOverlay, created lazily on first read of api and then reused.
 */
package network

import overlay.BubbleOverlay

object ApiHolder {
    val api by lazy { BubbleOverlay() }
}
