/*
 * Reads one QR code with the camera and hands its text back to the calling activity. On Android
 * 6.0 and later, onCreate checks the camera permission and requests it, first through an
 * explanation dialog when the system advises one. startPage runs once the permission is held; it
 * sets the scanner layout and registers this activity as the reader's listener. The reader then
 * reports a decoded text, a missing camera, or a frame without a code. A decoded text is returned
 * as the "result" extra with RESULT_OK before the activity finishes.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.io.File;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.istanbul.p2m_mobil.R;

public class
        DecoderActivity extends Activity implements
        QRCodeReaderView.OnQRCodeReadListener
{

	private QRCodeReaderView mydecoderview;
	public static String scannedText;
	public static File myDir;

	private boolean hasFlash;
	private boolean isFlashOn;
	private ProgressDialog pd;
	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXAMPLECO");
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	protected static final int REQUEST_CAMERA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Below Android 6.0 permissions are granted at install, so the scanner starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
			{
				// This explanation dialog has only a confirm button, and tapping it requests the
				// permission again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(DecoderActivity.this,
											new String[] { Manifest.permission.CAMERA },
											REQUEST_CAMERA);
								}
							})
							.show();
				} else
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CAMERA },
							REQUEST_CAMERA);
			} else
				startPage();
		} else
			startPage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_CAMERA:
				// An empty grantResults counts as a denial, so the dialog with retry and quit
				// appears.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startPage();
				else
				{
					final MaterialDialog mMaterialDialog = new MaterialDialog(this);
					mMaterialDialog
							.setTitle(getResources().getString(R.string.s10))
							.setMessage(getResources().getString(R.string.s11))
							.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									mMaterialDialog.dismiss();
									ActivityCompat.requestPermissions(DecoderActivity.this,
											new String[] { Manifest.permission.CAMERA },
											REQUEST_CAMERA);
								}
							})
							.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									mMaterialDialog.dismiss();
									// Declining closes the scanner: without the permission there is
									// no camera to read.
									finish();
								}
							})
							.show();
				}
				break;

			default:

		}
	}

	LinearLayout layClose;
	RelativeLayout layScan;
	TextView tvScan;
	TextView tvScanStatus;
	ImageView ivFlash;
	LinearLayout layFlash;

	private void startPage()
	{
		setContentView(R.layout.scanner);

		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		// Registering this activity routes the reader's onQRCodeRead, cameraNotFound and
		// QRCodeNotFoundOnCamImage calls here.
		mydecoderview.setOnQRCodeReadListener(this);

		myDir = Environment.getExternalStorageDirectory();

		layClose = (LinearLayout) findViewById(R.id.layClose);
		layClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		tvScanStatus = (TextView) findViewById(R.id.tvScanStatus);
		tvScanStatus.setText("Taraniyor");
	}

	/**
	 * The first decoded code ends the activity. scannedText is static and keeps the last scanned text.
	 */
	@Override
	public void onQRCodeRead(String text, PointF[] points)
	{
		scannedText = text;

		// The caller reads the text from the "result" extra of the Intent passed back to it.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", scannedText);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void cameraNotFound()
	{
		// No result is set here, so the caller gets the default RESULT_CANCELED with no data.
		Toast.makeText(this, "Camera Error!", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Frames without a code change nothing; the activity stays open until a code is read, the
	 * close area is tapped or back is pressed.
	 */
	@Override
	public void QRCodeNotFoundOnCamImage()
	{

	}

}
