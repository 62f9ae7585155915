package network

import overlay.BubbleOverlay

object ApiHolder {
    /**
     * Built on first read of api; later reads return the same BubbleOverlay.
     */
    private val bubbleOverlayLazy = lazy { BubbleOverlay() }

    val api get() = bubbleOverlayLazy.value
}
