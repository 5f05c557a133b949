/*
 * Exercises the test-drive list for customer 205: its document images, replacing a document from
 * the gallery, the store QR code, and a drive record opening a share page that hands the link to
 * WeChat. openDriveList logs in and builds the screen. driveInfo reads the customer's drive data
 * back from the server through CustomerApi, which is how uploads are checked. The share test
 * installs a WeChat package carrying the signature the SDK checks, so the SDK treats WeChat as
 * present and starts its activity.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.model.CustomerDriveInfo;
import com.dramerix.camadvisor.net.ServerConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TestDriveTest extends AppTestCase {
	/**
	 * The customer every test here opens and reads back.
	 */
	private static final int CUSTOMER = 205;
	/**
	 * The signature given to the WeChat package installed below, so the SDK's signature check on
	 * that package passes.
	 */
	private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

	private ActivityTestDriveList openDriveList() {
		login(ADVISOR, PASSWORD);
		Intent intent = new Intent().putExtra("customerId", CUSTOMER);
		return Robolectric.buildActivity(ActivityTestDriveList.class, intent).setup().get();
	}

	/** The customer's drive info as the app reads it from the server. */
	private CustomerDriveInfo driveInfo() {
		// Reads from the server on every call, so polling it sees uploads as they land.
		return call(CustomerDriveInfo.class, h -> CustomerApi.getInstance().getDriveInfo(CUSTOMER, h));
	}

	@Test
	public void documentsShowAndReplaceAndStoreQrCodeIsShown() throws Exception {
		ActivityTestDriveList screen = openDriveList();
		ImageView license = screen.findViewById(R.id.modify_drive_license);
		// Waits until the license image is no longer the add placeholder, meaning the stored
		// picture has loaded.
		waitFor(() -> shadowOf(license.getDrawable()).getCreatedFromResId() != R.drawable.add_item);

		// The shown QR bitmap is decoded with ZXing. PURE_BARCODE tells the reader the image holds
		// only the code, with nothing around it to search.
		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
		assertEquals(ServerConfig.storeUrl + "1", text);

		// Kept to prove that replacing the protocol leaves the license untouched.
		String oldLicense = driveInfo().getDriveLicense();
		click(screen, R.id.modify_test_drive_protocol);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Option 1 of the chooser starts an ACTION_PICK for a result.
		chooser.findViewById(R.id.btn_option1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The picked picture is a temporary file whose URI is returned as the pick result.
		File photo = File.createTempFile("protocol", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Upload and save happen asynchronously, so the server is polled until the protocol points
		// at a stored image path.
		waitFor(() -> {
			CustomerDriveInfo info = driveInfo();
			return info.getTestDriveProtocol().contains("/files/image-");
		});
		assertEquals(oldLicense, driveInfo().getDriveLicense());
	}

	// The WeChat SDK's classes (Java 7 format) carry no stack map frames, which the JVM requires;
	// instrumenting them lets Robolectric write the frames. Android's runtime does not need them.
	@Test
	@Config(instrumentedPackages = "com.tencent.mm.opensdk")
	public void recordRowOpensTripPageAndShareHandsItToWeChat() throws Exception {
		ActivityTestDriveList screen = openDriveList();
		ListView list = screen.findViewById(R.id.test_drive_list_view);
		// This customer has exactly one drive record.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("9.8", ((TextView) list.getChildAt(0).findViewById(R.id.distance_tv)).getText().toString());
		list.getChildAt(0).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		// The record's page URL is the detail URL with the record's code appended; the same URL
		// must reach both the web view and the WeChat share.
		String url = ServerConfig.detailUrl + "TD205A7K3Q";
		assertEquals(url, page.getStringExtra("url"));
		assertEquals("我在参与锐行汽车城南店试驾，获得了试驾达人称号！", page.getStringExtra("shareMessage"));

		// The device has WeChat installed (its package, signed as the SDK expects).
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] {new Signature(WECHAT_SIGNATURE)};
		// Installing the package makes the SDK find WeChat on the device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		ActivitySimpleWebview web = Robolectric.buildActivity(ActivitySimpleWebview.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
		click(web, R.id.btn_confirm);
		// The share starts WeChat's activity from the application context, so the application's
		// queue holds that intent.
		Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		// These extras carry the shared web page's URL and title as the SDK passes them to WeChat.
		assertEquals(url, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals("我的试驾轨迹", toWeChat.getStringExtra("_wxobject_title"));
	}
}
