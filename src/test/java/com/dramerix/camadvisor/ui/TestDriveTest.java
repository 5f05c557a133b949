package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerDriveInfo;
import com.dramerix.camadvisor.net.ServerConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TestDriveTest extends AppTestCase {
	private static final int CUSTOMER = 205;

	private ActivityTestDriveList openDriveList() {
		login(ADVISOR, PASSWORD);
		Intent intent = new Intent().putExtra("customerId", CUSTOMER);
		return Robolectric.buildActivity(ActivityTestDriveList.class, intent).setup().get();
	}

	/** The customer's drive info as the app reads it from the server. */
	private CustomerDriveInfo driveInfo() {
		CustomerDriveInfo[] info = new CustomerDriveInfo[1];
		boolean[] done = new boolean[1];
		CustomerApi.getInstance().getDriveInfo(CUSTOMER, new OnResultHandler<CustomerDriveInfo>(CustomerDriveInfo.class) {
			@Override
			protected void onSuccess(CustomerDriveInfo result) {
				info[0] = result;
				done[0] = true;
			}

			@Override
			protected void onFail(String code, String message) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return info[0];
	}

	@Test
	public void documentsShowAndReplaceAndStoreQrCodeIsShown() throws Exception {
		ActivityTestDriveList screen = openDriveList();
		ImageView license = screen.findViewById(R.id.modify_drive_license);
		waitFor(() -> shadowOf(license.getDrawable()).getCreatedFromResId() != R.drawable.add_item);

		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals(ServerConfig.storeUrl + "1", text);

		String oldLicense = driveInfo().getDriveLicense();
		click(screen, R.id.modify_test_drive_protocol);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btn_option1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File photo = File.createTempFile("protocol", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> {
			CustomerDriveInfo info = driveInfo();
			return info.getTestDriveProtocol().contains("/files/image-");
		});
		assertEquals(oldLicense, driveInfo().getDriveLicense());
	}
}
