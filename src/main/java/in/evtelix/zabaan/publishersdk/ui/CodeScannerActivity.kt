/*
 * Lets the user authenticate either by scanning a QR code or by typing a six-character code into a
 * pin field, and both paths end in submitCode. Tapping the image asks for camera permission, and
 * the scanner opens only once permission is granted; a scan that is not cancelled is then
 * submitted. submitCode shows a blocking overlay and calls login on the shared auth view model. On
 * the main thread it then hides the overlay and either closes the activity or shows an error
 * toast.
 */
package `in`.evtelix.zabaan.publishersdk.ui

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import network.AuthViewModelHolder
import overlay.BlockingOverlay
import com.chaos.view.PinView
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import `in`.evtelix.zabaan.publishersdk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity allowing the publisher to scan the QR code that is displayed on the CMS or
 * enter the 6-digit pin to authenticate their app
 */
class CodeScannerActivity : AppCompatActivity() {
    private lateinit var qrCodeImageView: ImageView
    private lateinit var secretCodePinView: PinView
    private val authViewModel = AuthViewModelHolder.getAuthViewModel
    /**
     * Both launchers are registered as fields, which runs during construction; the activity result
     * API rejects registration once the activity has started.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents == null) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "Scanned: ${result.contents}", Toast.LENGTH_LONG).show()
            submitCode(result.contents)
        }
    }
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            val options = ScanOptions()
            // The scanner may follow device rotation, stays silent, and decodes only QR codes,
            // ignoring other barcode formats.
            options.setOrientationLocked(false)
            options.setBeepEnabled(false)
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            options.setPrompt("Scan the QR code that is visible on the Lexora CMS")
            scanLauncher.launch(options)
        } else {
            Toast.makeText(
                this,
                "Please grant camera permission to use QR code functionality",
                Toast.LENGTH_LONG
            ).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_scanner)
        // bindViews must run after setContentView and before setupListeners, since the lateinit
        // views would otherwise throw on first access.
        bindViews()
        setupListeners()
    }

    private fun bindViews() {
        qrCodeImageView = findViewById(R.id.zzz_qrCodeImageView)
        secretCodePinView = findViewById(R.id.zzz_secretCodePinView)
    }

    private fun setupListeners() {
        qrCodeImageView.setOnClickListener { requestCameraPermission() }
        secretCodePinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Submits each time the text reaches exactly six characters; deleting back to five
                // and retyping the sixth submits again.
                if (s?.length == 6) submitCode(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    private fun requestCameraPermission() {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun submitCode(code: String) {
        lifecycleScope.launch {
            BlockingOverlay.showBlockingOverlay(this@CodeScannerActivity)
            // The callback may run off the main thread, so overlay and UI work are switched to
            // Dispatchers.Main first.
            authViewModel.login(code) { loginSuccess ->
                withContext(Dispatchers.Main) {
                    // The overlay is hidden on both outcomes so a failed login does not leave the
                    // screen blocked.
                    BlockingOverlay.hideBlockingOverlay(this@CodeScannerActivity)
                    if (loginSuccess) {
                        this@CodeScannerActivity.finish()
                    } else {
                        // Something went wrong
                        Toast.makeText(this@CodeScannerActivity, "Error connecting to CMS.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
