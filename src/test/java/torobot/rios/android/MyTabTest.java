/*
 * Robolectric tests that drive MyTab through its UI: preferences it restores, Bluetooth search and
 * connection, servo pickers, sliders and action buttons, activation, update checks and exit. Each
 * test seeds the "perference" store, starts an activity, and then acts on the activity's public
 * widgets. Connection tests use shadowed sockets whose connect can be held open, and a loopback
 * HTTP server answers update checks. The shared MyTab.btSocket is static, so every test clears it
 * first.
 */
package torobot.rios.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	private static final String BOARD = "00:11:22:33:44:55";
	/**
	 * The same preference store MyTab reads, so values committed here are what a started activity
	 * restores.
	 */
	private SharedPreferences share;
	private BluetoothAdapter adapter;
	private HttpServer updateHost;
	/**
	 * Written by the test thread and read by the server thread on each request, hence volatile;
	 * changing it between requests changes the next answer.
	 */
	private volatile String updateFile;
	/**
	 * Count of update requests served; incremented on the server thread.
	 */
	private volatile int asked;

	@Before
	public void setUp() {
		share = RuntimeEnvironment.getApplication().getSharedPreferences("perference", 0);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Static state outlives one activity, so a socket from an earlier test would otherwise
		// make MyTab look connected.
		MyTab.btSocket = null;
	}

	@After
	public void tearDown() {
		// Stops the server without delay; tests that never call serveUpdates leave it null.
		if (updateHost != null)
			updateHost.stop(0);
	}

	/** Serves updateFile from a local update host; returns its address for MyTab's http. */
	private String serveUpdates() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port, read back below for the returned address.
		updateHost = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		// Answers every path with the current updateFile as a 200 response whose length matches
		// the body.
		updateHost.createContext("/", exchange -> {
			asked++;
			byte[] body = updateFile.getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		updateHost.start();
		return "http://" + loopback.getHostAddress() + ":" + updateHost.getAddress().getPort() + "/down/android.update";
	}

	/** Starts MyTab as its host does; an activated start first seeds the licence key, as an earlier activation would. */
	private MyTab start(boolean activated) {
		if (activated)
			share.edit().putString("Imei", "seeded").commit();
		return Robolectric.setupActivity(MyTab.class);
	}

	/** The radio finds a device. */
	private void found(MyTab tab, String address, String name) {
		// The device comes from the adapter by address, so MyTab sees the same name and address
		// pair a real scan would give.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		tab.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Runs the queued broadcast delivery so the list is updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Finds the board, taps it in the device list and waits until MyTab shows it connected. */
	private void connect(MyTab tab) throws InterruptedException {
		found(tab, BOARD, "board");
		// Taps the last entry, which is the board when nothing else was found before it.
		tab.lvBTDevices.performItemClick(null, tab.lvBTDevices.getCount() - 1, 0);
		waitForTitle(tab, "已连接到蓝牙:" + BOARD);
	}

	/** The socket that connecting to the board opens, made to wait in connect() until unblocked. */
	private BluetoothSocket slowBoard() throws IOException {
		// Built for the same device and UUID MyTab connects with, so blocking it here holds
		// MyTab's own connect.
		BluetoothSocket socket = adapter.getRemoteDevice(BOARD).createRfcommSocketToServiceRecord(UUID.fromString(MyTab.SPP_UUID));
		shadowOf(socket).blockConnect();
		return socket;
	}

	/** What the board has received since the last call. */
	private static String received() throws IOException {
		InputStream sink = shadowOf(MyTab.btSocket).getOutputStreamSink();
		// Reads exactly what is buffered, which drains the sink so the next call returns only
		// bytes written later; tests call it once after connecting to discard the version query.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met;
		// Polls up to 250 times, 20 ms apart (about 5 seconds); met keeps the last result, so the
		// assert fails only on timeout.
		for (int i = 0; !(met = condition.getAsBoolean()) && i < 250; i++)
			Thread.sleep(20);
		assertTrue(met);
	}

	/** Waits for MyTab's title, letting the UI thread run what a connecting thread hands it. */
	private static void waitForTitle(MyTab tab, String title) throws InterruptedException {
		waitFor(() -> {
			// A result posted by a background thread reaches the title only when the main looper
			// runs, so every poll idles it first.
			shadowOf(Looper.getMainLooper()).idle();
			return title.equals(tab.getTitle().toString());
		});
	}

	@Test
	public void startShowsTabsAndRestoresWhatWasSaved() {
		// Seeds a servo number and a slider value that start must put back on btn2 and seekBar2.
		share.edit().putString("servo2", "9").putInt("seekBar2v", 1500).commit();
		MyTab tab = start(false);
		assertEquals(3, tab.getTabWidget().getTabCount());
		assertEquals("One", tab.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.back_red, shadowOf(tab.getTabWidget().getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.back_green, shadowOf(tab.getTabWidget().getChildAt(2).getBackground()).getCreatedFromResId());
		assertTrue(((TextView) tab.findViewById(R.id.version)).getText().toString().startsWith("版本号：20111025\nImei:"));
		// With no key seeded, start shows the activation toast and leaves btnEnable visible.
		assertEquals("请激活！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnEnable).getVisibility());
		assertEquals("9", tab.btn2.getText().toString());
		assertEquals(1500, tab.seekBar2.getProgress());
		// A second start, this time with the key seeded, must hide btnEnable.
		assertEquals(View.GONE, start(true).findViewById(R.id.btnEnable).getVisibility());
	}

	@Test
	public void switchTurnsBluetoothOffAndOnAndSearchNeedsItOn() throws Exception {
		MyTab tab = start(false);
		// Searching first shows the device list, so the next step can check that switching off
		// hides it.
		tab.btnSearch.performClick();
		tab.tbtnSwitch.performClick();
		// The adapter state is polled rather than read once, since turning Bluetooth off does not
		// complete within the click.
		waitFor(() -> adapter.getState() == BluetoothAdapter.STATE_OFF);
		assertEquals(View.GONE, tab.lvBTDevices.getVisibility());
		tab.btnSearch.performClick();
		// While Bluetooth is off, search only warns and does not show the list.
		assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tab.lvBTDevices.getVisibility());
		tab.tbtnSwitch.performClick();
		waitFor(() -> adapter.getState() == BluetoothAdapter.STATE_ON);
	}

	@Test
	public void searchListsEachFoundDeviceOnce() {
		MyTab tab = start(false);
		tab.getTabHost().setCurrentTab(2);
		tab.btnSearch.performClick();
		// Search starts discovery and shows the list even on the third tab.
		assertTrue(adapter.isDiscovering());
		assertEquals(View.VISIBLE, tab.lvBTDevices.getVisibility());
		found(tab, BOARD, "servo");
		found(tab, "00:11:22:33:44:66", "other");
		// Reporting BOARD a second time must not add a row: 3 reports, 2 entries.
		found(tab, BOARD, "servo");
		assertEquals(2, tab.lvBTDevices.getCount());
		// Entries read name, a bar, then the address.
		assertEquals("servo|" + BOARD, tab.lvBTDevices.getItemAtPosition(0));
		assertEquals("other|00:11:22:33:44:66", tab.lvBTDevices.getItemAtPosition(1));
		// A second search click clears the earlier results.
		tab.btnSearch.performClick();
		assertEquals(0, tab.lvBTDevices.getCount());
	}

	@Test
	public void tappingADeviceConnectsAndAsksForTheVersion() throws Exception {
		MyTab tab = start(false);
		tab.btnSearch.performClick();
		BluetoothSocket socket = slowBoard();
		// Another thread releases the held connect after one second, so the tap returns while
		// MyTab is still connecting.
		CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(shadowOf(socket)::unblockConnect);
		found(tab, BOARD, "board");
		tab.lvBTDevices.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, tab.lvBTDevices.getVisibility()); // the tap does not wait for the board
		waitForTitle(tab, "已连接到蓝牙:" + BOARD);
		// The connected address is saved under "adds" for the next start.
		assertEquals(BOARD, share.getString("adds", ""));
		assertTrue(MyTab.btSocket.isConnected());
		assertEquals("已连接到蓝牙:" + BOARD, tab.getTitle().toString());
		// Right after connecting, MyTab sends the version query.
		assertEquals("#VERF\r\n", received());
		// The list is hidden only once the connection succeeds.
		assertEquals(View.GONE, tab.lvBTDevices.getVisibility());
	}

	@Test
	public void startReconnectsToTheSavedDevice() throws Exception {
		share.edit().putString("adds", BOARD).commit();
		// The socket is blocked before start, so the reconnect begun at start waits until the
		// screen is up.
		BluetoothSocket socket = slowBoard();
		MyTab tab = start(false);
		// Lets start's queued work run before the board answers.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(socket).unblockConnect(); // the board answers once the screen is up
		waitForTitle(tab, "已连接到蓝牙:" + BOARD);
		assertTrue(MyTab.btSocket.isConnected());
		assertEquals("#VERF\r\n", received());
	}

	@Test
	public void servoNumbersArePickedAndServoOneMayNotRepeat() {
		MyTab tab = start(false);
		tab.btn2.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择舵机编号", shadowOf(list).getTitle().toString());
		// The picker offers 32 servo numbers; item 11 is the twelfth, so the button shows "12" and
		// it is saved as servo2.
		assertEquals(32, shadowOf(list).getItems().length);
		shadowOf(list).clickOnItem(11);
		assertEquals("12", tab.btn2.getText().toString());
		assertEquals("12", share.getString("servo2", ""));
		tab.btn1.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
		// Picking 12 for servo one while servo two holds it shows a refusal dialog and saves
		// nothing.
		assertEquals("选择的舵机编号不能重复！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(share.getString("servo1", null));
	}

	@Test
	public void movingASliderSendsTheServoCommand() throws Exception {
		share.edit().putString("servo3", "12").commit();
		MyTab tab = start(true);
		tab.seekBar3.setProgress(100);
		// Moving a slider before any connection only sets the title.
		assertEquals("请先连接蓝牙", tab.getTitle().toString());
		connect(tab);
		// Discards the version query so only the slider command is compared.
		received();
		tab.seekBar3.setProgress(700);
		// Servo 12 at progress 700 is expected to send position 1200, 500 above the progress, with
		// time 100 and a CRLF ending.
		assertEquals("#12P1200T100\r\n", received());
		assertEquals(700, share.getInt("seekBar3v", 0));
	}

	@Test
	public void longPressEditsTheActionText() {
		share.edit().putString("action5", "#1P1500T100").commit();
		MyTab tab = start(false);
		tab.button5.performLongClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("请填写要发送的数据", shadowOf(edit).getTitle().toString());
		// The edit dialog opens filled with the saved action5 text.
		EditText text = edit.findViewById(R.id.txtSend);
		assertEquals("#1P1500T100", text.getText().toString());
		text.setText("#2P900T100");
		// OK saves the edited text and closes the dialog.
		edit.findViewById(R.id.btnOk).performClick();
		assertEquals("#2P900T100", share.getString("action5", ""));
		assertFalse(edit.isShowing());
		tab.button5.performLongClick();
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txtSend)).setText("dropped");
		// Cancel discards the edit, so action5 keeps the earlier value.
		edit.findViewById(R.id.button_no).performClick();
		assertEquals("#2P900T100", share.getString("action5", ""));
	}

	@Test
	public void actionButtonsSendTheirTexts() throws Exception {
		share.edit().putString("action5", "#1P1500T100").putString("action6", "#2P900T100").commit();
		MyTab tab = start(true);
		tab.button5.performClick();
		// Without a connection an action button only shows a toast.
		assertEquals("请先连接蓝牙", ShadowToast.getTextOfLatestToast());
		connect(tab);
		received();
		tab.button5.performClick();
		tab.button6.performClick();
		// Each click sends its stored text followed by CRLF, in click order.
		assertEquals("#1P1500T100\r\n#2P900T100\r\n", received());
	}

	@Test
	public void activationIsRefusedAndSendingStaysBlocked() throws Exception {
		MyTab tab = start(false);
		// With no key seeded, activation fails: nothing is stored and the button stays visible.
		tab.btnEnable.performClick();
		assertEquals("激活失败", ShadowToast.getTextOfLatestToast());
		assertNull(share.getString("Imei", null));
		assertEquals(View.VISIBLE, tab.btnEnable.getVisibility());
		connect(tab);
		received();
		tab.seekBar1.setProgress(700);
		// Even when connected, an inactive start blocks the slider command: the title changes and
		// the board receives nothing.
		assertEquals("激活后才能发送数据", tab.getTitle().toString());
		assertEquals("", received());
	}

	@Test
	public void firstTabChangeLooksForANewerVersion() throws Exception {
		String http = serveUpdates();
		updateFile = "Ver=20111025\r\nURL=http://www.vendor.example/down/app.apk";
		MyTab same = start(false);
		// The address is set after start but before the first tab change, which is when the check
		// runs.
		same.http = http;
		same.getTabHost().setCurrentTab(1);
		// A served version equal to the app's own leaves the download button hidden.
		assertEquals(View.GONE, same.btnDownLoad.getVisibility());
		updateFile = "Ver=20120101\r\nURL=http://www.vendor.example/down/app.apk";
		MyTab tab = start(false);
		tab.http = http;
		tab.getTabHost().setCurrentTab(1);
		assertEquals("发现新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.btnDownLoad.getVisibility());
		// Changing tabs again must not ask again: one request for each activity, 2 in all.
		tab.getTabHost().setCurrentTab(2);
		assertEquals(2, asked);
	}

	@Test
	public void downloadOpensTheAddressOfTheUpdateFile() throws Exception {
		updateFile = "Ver=20120101\r\nURL=http://www.vendor.example/down/app.apk";
		MyTab tab = start(false);
		tab.http = serveUpdates();
		// Download fetches the update file and opens its URL line in a viewer, then hides the
		// button.
		tab.btnDownLoad.performClick();
		Intent view = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/down/app.apk", view.getDataString());
		assertEquals(View.GONE, tab.btnDownLoad.getVisibility());
		// An empty update file yields no address, so nothing is started and the button stays
		// visible.
		updateFile = "";
		tab.btnDownLoad.performClick();
		assertNull(shadowOf((Activity) tab).getNextStartedActivity());
		assertEquals(View.VISIBLE, tab.btnDownLoad.getVisibility());
	}

	@Test
	public void backAsksAndExitTurnsBluetoothOff() throws Exception {
		// Built with a controller so the test can later pause, stop and destroy the activity.
		ActivityController<MyTab> controller = Robolectric.buildActivity(MyTab.class).setup();
		MyTab tab = controller.get();
		// Waits until Bluetooth is on, so turning it off on exit can be observed.
		waitFor(adapter::isEnabled);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.dispatchKeyEvent(back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
		// The negative answer keeps the activity running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tab.isFinishing());
		tab.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive answer finishes the activity and turns Bluetooth off.
		assertTrue(tab.isFinishing());
		assertFalse(adapter.isEnabled());
		controller.pause().stop().destroy();
		// Destroying the activity kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
