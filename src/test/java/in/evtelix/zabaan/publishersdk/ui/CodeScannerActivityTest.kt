/*
 * Drives the sign-in screen under Robolectric. It enters a PIN or a scanned QR code, then waits
 * for the answer from the CMS server that TestCms runs on another thread. A correct code finishes
 * the activity. A wrong code shows a toast and the screen stays open. The camera permission
 * decides whether the scanner starts or a permission request is made.
 */
package `in`.evtelix.zabaan.publishersdk.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.ImageView
import com.chaos.view.PinView
import com.journeyapps.barcodescanner.CaptureActivity
import com.google.zxing.client.android.Intents
import `in`.evtelix.zabaan.publishersdk.R
import network.AuthViewModelHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CodeScannerActivityTest {
    private lateinit var activity: CodeScannerActivity

    @Before
    fun openScreen() {
        // The server and cms.url must exist before setup builds the screen and the shared view
        // model.
        TestCms.cms
        activity = Robolectric.buildActivity(CodeScannerActivity::class.java).setup().get()
    }

    /** Runs the main looper until the screen finished or showed a toast (the CMS answers on another thread). */
    private fun awaitOutcome() {
        // The loop stops when the screen finishes, a toast appears, or 20 s pass. The sleep gives
        // the HTTP thread time to post its result.
        val deadline = System.currentTimeMillis() + 20_000
        while (!activity.isFinishing && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs any work that the last result posted after the loop's check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun typePin(pin: String) {
        val pinView = activity.findViewById<PinView>(R.id.zzz_secretCodePinView)
        pin.forEach { pinView.append(it.toString()) }
        // The blocking overlay is present right after the last digit, before the answer arrives.
        assertNotNull(activity.findViewById(R.id.zzz_publisher_blocker))
        awaitOutcome()
    }

    private fun assertOverlayGone() = assertNull(activity.findViewById(R.id.zzz_publisher_blocker))

    @Test
    fun theRightPinSignsInAndFinishes() {
        typePin(TestCms.cms.code)
        assertTrue(activity.isFinishing)
        assertTrue(AuthViewModelHolder.getAuthViewModel.loading.value)
        assertOverlayGone()
    }

    @Test
    fun aWrongPinToastsAndTheScreenStays() {
        // Adding one modulo a million and padding to six digits always gives a different six-digit
        // code. For example, "999999" gives "000000" and "004211" gives "004212".
        typePin(((TestCms.cms.code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        assertEquals("Error connecting to CMS.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(AuthViewModelHolder.getAuthViewModel.loading.value)
        assertOverlayGone()
    }

    private fun tapQrCode() {
        activity.findViewById<ImageView>(R.id.zzz_qrCodeImageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScannedQrCodeSignsIn() {
        // With the permission granted, tapping the QR icon launches the scanner directly.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        tapQrCode()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        assertEquals("QR_CODE", scan.intent.getStringExtra(Intents.Scan.FORMATS))
        assertFalse(scan.intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true))
        assertTrue(scan.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE)!!.startsWith("Scan the QR code"))

        // Delivers a successful scan that holds the correct code.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, TestCms.cms.code))
        assertEquals("Scanned: ${TestCms.cms.code}", ShadowToast.getTextOfLatestToast())
        // Without this reset, the "Scanned" toast would end awaitOutcome at once.
        ShadowToast.reset()
        awaitOutcome()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCancelledScanToastsCancelled() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        tapQrCode()
        // A cancelled result carries no data intent.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRefusedCameraPermissionAsksForIt() {
        // No permission is granted here, so the tap requests it.
        tapQrCode()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please grant camera permission to use QR code functionality", ShadowToast.getTextOfLatestToast())
        // Robolectric records the request as a started activity. Nothing follows it, so no scanner
        // was launched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
