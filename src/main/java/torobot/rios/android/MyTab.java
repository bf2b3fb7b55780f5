/*
 * Runs a three-tab Android screen that controls a device over a Bluetooth RFCOMM socket. Six
 * sliders send position commands for numbered servos, sixteen buttons send text lines the user has
 * stored, and a settings tab scans for devices, connects and toggles Bluetooth. Slider positions,
 * servo labels, action texts, the last device address and an activation key all live in one
 * SharedPreferences file; onCreate reads them and each is written back when it changes.
 * Connections are made on background threads that assign the static btSocket, and every send path
 * then gets its output stream and writes a line ending in CR LF. Sending is allowed only once the
 * enabled flag is set, either from a stored key at startup or by an HTTP lookup from the enable
 * button; the first tab change also polls a remote file for a newer version number.
 */
package torobot.rios.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Also acts as its own tab-change listener, so onTabChanged runs inside this activity and can use
 * its fields directly.
 */
public class MyTab extends TabActivity implements TabHost.OnTabChangeListener {

	// Debugging
	private static final String TAG = "THINBTCLIENT";
	/**
	 * When true, onDestroy writes a log line under TAG.
	 */
	private static final boolean D = true;

	// Member fields
	TabWidget tabWidget;

	Button btnSearch;
	Button btnDis;
	Button btnExit;
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btnBack3;
	Button btnDownLoad;
	Button btnEnable;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;
	Button button10;
	Button button11;
	Button button12;
	Button button13;
	Button button14;
	Button button15;
	Button button16;
	Button btnSet;

	SeekBar seekBar1;
	SeekBar seekBar2;
	SeekBar seekBar3;
	SeekBar seekBar4;
	SeekBar seekBar5;
	SeekBar seekBar6;
	EditText mytext;
	ToggleButton tbtnSwitch;
	BluetoothAdapter btAdapt;

	/**
	 * Backs adtDevices, so the list view shows its contents after notifyDataSetChanged. Each entry
	 * has the form name|address, and ItemClickEvent relies on that form to split out the address.
	 */
	List<String> lstDevices = new ArrayList<String>();

	ArrayAdapter<String> adtDevices;
	ArrayAdapter<String> adapter;

	ListView lvBTDevices;
	/**
	 * Static and shared across threads: the connect threads assign it, and sendservo and
	 * sendMessage read it on the UI thread. It stays null until some connection attempt has
	 * created a socket.
	 */
	public static BluetoothSocket btSocket;
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private TabHost myTabhost;
	/**
	 * Holds the last progress of each slider, saved under a preference key with the same name as
	 * the field and restored into the slider at startup.
	 */
	private int seekBar1v;
	private int seekBar2v;
	private int seekBar3v;
	private int seekBar4v;
	private int seekBar5v;
	private int seekBar6v;
	public SharedPreferences share;
	/**
	 * Servo labels, saved under "servo1".."servo6" with defaults "1".."6". The matching btn1..btn6
	 * show the label, and sendservo copies that button text into the command.
	 */
	private String servo1;
	private String servo2;
	private String servo3;
	private String servo4;
	private String servo5;
	private String servo6;
	/**
	 * Text for each of the sixteen action buttons, saved under "action1".."action16".
	 * CustomDialog2 edits it and ClickEvent sends it with CR LF appended.
	 */
	private String action1;
	private String action2;
	private String action3;
	private String action4;
	private String action5;
	private String action6;
	private String action7;
	private String action8;
	private String action9;
	private String action10;
	private String action11;
	private String action12;
	private String action13;
	private String action14;
	private String action15;
	private String action16;
	private TextView version;
	/**
	 * Set by checkUpdate when the remote number is larger than ver. onTabChanged then shows the
	 * download button.
	 */
	public boolean newversion = false;
	/**
	 * Lets the update check in onTabChanged run only on the first tab change.
	 */
	public boolean first = true;

	/**
	 * Chooses which of the sixteen action slots CustomDialog2 loads and saves. Each button's
	 * long-click handler sets it just before the dialog opens.
	 */
	private String myaction = "1";
	/**
	 * Chooses which of the six servo buttons chooseServo relabels. A click on btn1..btn6 sets it
	 * just before the chooser opens.
	 */
	private String myservo = "1";
	public String servoNo = "1";
	/**
	 * Gates all sending: sendservo and the action buttons only set a title while this is false.
	 */
	public boolean enabled;
	/**
	 * Fetched again from btSocket on every send. If fetching fails, the value from the previous
	 * send is used.
	 */
	private OutputStream outStream = null;
	/**
	 * Set in chooseServo when the label picked for servo 1 equals another label; it is cleared as
	 * soon as the warning dialog opens.
	 */
	private boolean repeated = false;

	public boolean BlueOpen;

	protected Menu myMenu;
	protected int myMenuSettingTag = 0;
	private static final int[] myMenuResources = { R.menu.a_menu,
			R.menu.b_menu, R.menu.c_menu };
	/**
	 * Compared as an integer with the eight-character value that checkUpdate reads after "Ver=".
	 * Also shown in the version text view.
	 */
	public int ver = 20111025;
	/**
	 * Read by both checkUpdate and readDownloadUrl: the first looks for "Ver=" in it and the
	 * second for "URL=".
	 */
	public String http="https://www.vendor.example/down/android.update";
	/**
	 * Left holding the last parsed value from checkUpdate or readDownloadUrl; readDownloadUrl also
	 * returns it.
	 */
	public String verLoad;
	/**
	 * Records which identifier the current activation lookup uses, so the enable handler knows
	 * which one to store and ReadURL knows when to show its failure toast.
	 */
	private String type;
	/**
	 * Address of the last device the user picked, saved under "adds". The startup thread
	 * reconnects to it when it is not empty.
	 */
	public String adds="";
	/**
	 * Becomes "1" once the toggle has turned Bluetooth on. The exit dialog turns Bluetooth off
	 * only while it is still "0".
	 */
	private String lanya = "0";
	/**
	 * Receives every action registered in onCreate, but only ACTION_FOUND changes the device list.
	 * The others are only logged.
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actions = intent.getAction();

			// Logs every extra, using the key name as the log tag, whatever the action.
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray();

			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}
			BluetoothDevice device;
			if (BluetoothDevice.ACTION_FOUND.equals(actions)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				// When the device has no name the string becomes "null|address", because
				// concatenating a null reference gives the text null.
				String str = device.getName() + "|" + device.getAddress();
				
				// Duplicate check on the whole name|address string, so a device found again during
				// one scan is listed once.
				if (lstDevices.indexOf(str) == -1)// 防止重复添加
					lstDevices.add(str); // 获取设备名称和mac地址
				// Called on every found broadcast, including duplicates, which only redraws the
				// same list.
				adtDevices.notifyDataSetChanged();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three tabs below use the tags "One", "Two" and "Three"; onTabChanged maps those tags
		// to menu setting numbers 1 to 3.
		myTabhost = getTabHost(); // The activity TabHost

		LayoutInflater.from(this).inflate(R.layout.main,
				myTabhost.getTabContentView(), true);

		myTabhost
				.addTab(myTabhost
						.newTabSpec("One")
						.setIndicator("舵机",
								getResources().getDrawable(R.drawable.gimp))
						.setContent(R.id.widget_layout_Blue)); // 舵机设置

		myTabhost
				.addTab(myTabhost
						.newTabSpec("Two")
						.setIndicator(
								"动作组",
								getResources()
										.getDrawable(R.drawable.mumule))
						.setContent(R.id.widget_layout_green)); // 动作组

		myTabhost
				.addTab(myTabhost
						.newTabSpec("Three")
						.setIndicator("设置",
								getResources().getDrawable(R.drawable.notepad))
						.setContent(R.id.widget_layout_red)); // 设置

		myTabhost.setPadding(0, -25, 0, 0);
		BlueOpen = false;
		enabled = false;
		myTabhost.setOnTabChangedListener(this);
		tabWidget = myTabhost.getTabWidget();
		// The same "perference" file is opened again in CustomDialog2, so both places read and
		// write the same keys.
		share = getSharedPreferences("perference", MODE_PRIVATE);
		version = (TextView) findViewById(R.id.version);
		version.setText("版本号：" + ver);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		seekBar4 = (SeekBar) findViewById(R.id.seekBar4);
		seekBar5 = (SeekBar) findViewById(R.id.seekBar5);
		seekBar6 = (SeekBar) findViewById(R.id.seekBar6);

		// Saved positions are restored before any change listener is attached, so setting the
		// progress here sends nothing to the device.
		seekBar1v = share.getInt("seekBar1v", 0);
		seekBar2v = share.getInt("seekBar2v", 0);
		seekBar3v = share.getInt("seekBar3v", 0);
		seekBar4v = share.getInt("seekBar4v", 0);
		seekBar5v = share.getInt("seekBar5v", 0);
		seekBar6v = share.getInt("seekBar6v", 0);
		seekBar1.setProgress(seekBar1v);
		seekBar2.setProgress(seekBar2v);
		seekBar3.setProgress(seekBar3v);
		seekBar4.setProgress(seekBar4v);
		seekBar5.setProgress(seekBar5v);
		seekBar6.setProgress(seekBar6v);

		// fromUser is ignored, so every progress change, from a drag or from code, goes through
		// sendservo, which saves the value and sends a command. The other five sliders follow the
		// same pattern with their own index.
		seekBar1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("1");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		seekBar2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("2");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		seekBar3
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("3");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		seekBar4
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("4");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		seekBar5
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("5");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		seekBar6
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 拖动变化时
						sendservo("6");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// 按下时

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 放开时

					}

				});
		
		// Each view gets its own ClickEvent instance, but all instances dispatch on the clicked
		// view's identity to the same shared handler code.
		btnSearch = (Button) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(new ClickEvent());

		btn1 = (Button) findViewById(R.id.btn1);

		btn1.setOnClickListener(new ClickEvent());

		btn2 = (Button) findViewById(R.id.btn2);

		btn2.setOnClickListener(new ClickEvent());

		btn3 = (Button) findViewById(R.id.btn3);

		btn3.setOnClickListener(new ClickEvent());

		btn4 = (Button) findViewById(R.id.btn4);

		btn4.setOnClickListener(new ClickEvent());

		btn5 = (Button) findViewById(R.id.btn5);

		btn5.setOnClickListener(new ClickEvent());

		btn6 = (Button) findViewById(R.id.btn6);

		btn6.setOnClickListener(new ClickEvent());

		btnEnable = (Button) findViewById(R.id.btnEnable);
		btnEnable.setOnClickListener(new ClickEvent());

		tbtnSwitch = (ToggleButton) findViewById(R.id.tbtnSwitch);
		tbtnSwitch.setOnClickListener(new ClickEvent());

		lvBTDevices = (ListView) findViewById(R.id.lvDevices);

		// The adapter wraps lstDevices itself, so the receiver and the search button change the
		// list in place and then call notifyDataSetChanged.
		adtDevices = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lstDevices);
		lvBTDevices.setAdapter(adtDevices);
		lvBTDevices.setOnItemClickListener(new ItemClickEvent());
		// Missing actions default to an empty string, so an unset button sends only CR LF.
		action1 = share.getString("action1", "");
		action2 = share.getString("action2", "");
		action3 = share.getString("action3", "");
		action4 = share.getString("action4", "");
		action5 = share.getString("action5", "");
		action6 = share.getString("action6", "");
		action7 = share.getString("action7", "");
		action8 = share.getString("action8", "");
		action9 = share.getString("action9", "");
		action10 = share.getString("action10", "");
		action11 = share.getString("action11", "");
		action12 = share.getString("action12", "");
		action13 = share.getString("action13", "");
		action14 = share.getString("action14", "");
		action15 = share.getString("action15", "");
		action16 = share.getString("action16", "");
		adds= share.getString("adds", "");
		

		btnDownLoad = (Button) findViewById(R.id.btnDownLoad);
		btnDownLoad.setOnClickListener(new ClickEvent());

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new ClickEvent());
		// Returning true consumes the long press. The handler sets the slot before building the
		// dialog because CustomDialog2.onCreate reads myaction to choose which text to show.
		button1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "1";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});

		button2 = (Button) findViewById(R.id.button2);

		button2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "2";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button3 = (Button) findViewById(R.id.button3);

		button3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "3";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button4 = (Button) findViewById(R.id.button4);

		button4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "4";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button5 = (Button) findViewById(R.id.button5);

		button5.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "5";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button6 = (Button) findViewById(R.id.button6);

		button6.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "6";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button7 = (Button) findViewById(R.id.button7);

		button7.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "7";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button8 = (Button) findViewById(R.id.button8);

		button8.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "8";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button9 = (Button) findViewById(R.id.button9);

		button9.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "9";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button10 = (Button) findViewById(R.id.button10);

		button10.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "10";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button11 = (Button) findViewById(R.id.button11);

		button11.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "11";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button12 = (Button) findViewById(R.id.button12);

		button12.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "12";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button13 = (Button) findViewById(R.id.button13);

		button13.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "13";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button14 = (Button) findViewById(R.id.button14);

		button14.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "14";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button15 = (Button) findViewById(R.id.button15);

		button15.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "15";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		button16 = (Button) findViewById(R.id.button16);

		button16.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				myaction = "16";
				Context context = MyTab.this;
				CustomDialog2 cd = new CustomDialog2(context);
				cd.show();
				return true;
			}
		});
		
		// Checks whether an activation key is stored. Without one, sending stays disabled, the
		// enable button shows, and the IMEI and Wi-Fi MAC are added under the version text for
		// display.
		if (share.getString("Imei", "null") == "null") {
			// 当没有激活过时
			Toast.makeText(this, "请激活！", Toast.LENGTH_SHORT).show();
			btnEnable.setVisibility(View.VISIBLE);
			enabled = false;
			TelephonyManager mTm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTm.getDeviceId();
			String macAddress = getLocalMacAddress();// 获取Mac地址
			String versionText = version.getText().toString();
			versionText=versionText+"\n"+"Imei:"+imei+"\n"+"Mac地址："+macAddress;
			version.setText(versionText);
		} else {
			enabled = true;
			btnEnable.setVisibility(View.GONE);
		}

		// Labels default to "1".."6" until chooseServo stores others. They are written into
		// btn1..btn6 because sendservo reads the label back from the button text.
		servo1 = share.getString("servo1", "1");

		btn1.setText(servo1);
		servo2 = share.getString("servo2", "2");

		btn2.setText(servo2);
		servo3 = share.getString("servo3", "3");

		btn3.setText(servo3);
		servo4 = share.getString("servo4", "4");

		btn4.setText(servo4);
		servo5 = share.getString("servo5", "5");

		btn5.setText(servo5);
		servo6 = share.getString("servo6", "6");

		btn6.setText(servo6);

		// button1 already got its click listener above, next to its long-click listener; these
		// lines give the other fifteen theirs.
		button2.setOnClickListener(new ClickEvent());
		button3.setOnClickListener(new ClickEvent());
		button4.setOnClickListener(new ClickEvent());
		button5.setOnClickListener(new ClickEvent());
		button6.setOnClickListener(new ClickEvent());
		button7.setOnClickListener(new ClickEvent());
		button8.setOnClickListener(new ClickEvent());
		button9.setOnClickListener(new ClickEvent());
		button10.setOnClickListener(new ClickEvent());
		button11.setOnClickListener(new ClickEvent());
		button12.setOnClickListener(new ClickEvent());
		button13.setOnClickListener(new ClickEvent());
		button14.setOnClickListener(new ClickEvent());
		button15.setOnClickListener(new ClickEvent());
		button16.setOnClickListener(new ClickEvent());

		btAdapt = BluetoothAdapter.getDefaultAdapter();

		tbtnSwitch.setChecked(false);

		// 注册事件处理
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// Registered before the reconnect thread starts, so the receiver is already listening by
		// the time Bluetooth comes on.
		registerReceiver(searchDevices, intent);

		// 打开蓝牙并连接上次保存的设备
		new Thread() {
			public void run() {
				// Every exception on this thread, including an interrupted sleep or a failing
				// enable, is swallowed silently.
				try {
					// Polls every 100 ms until the adapter reports it is on, because a socket
					// cannot be created before that. If the adapter never turns on, the loop runs
					// forever.
					btAdapt.enable();
					while (!btAdapt.isEnabled()) // 等蓝牙打开后再连接
						Thread.sleep(100);
					// Reconnects only when a device address was saved from an earlier list pick.
					if (adds != "") {
						String address = adds;
						UUID uuid = UUID.fromString(SPP_UUID);
						BluetoothDevice btDev = btAdapt
								.getRemoteDevice(address);
						try {
							// connect() blocks, which is why this runs off the UI thread. On
							// success it sends "#VERF\r\n" and switches to the UI thread to set
							// the title and hide the list.
							btSocket = btDev
									.createRfcommSocketToServiceRecord(uuid);
							btSocket.connect();
							// 发送获取版本指令
							String message = "#VERF\r\n";
							sendMessage(message);
							runOnUiThread(new Runnable() {
								public void run() {
									setTitle("已连接到蓝牙:" + adds);
									lvBTDevices.setVisibility(View.GONE);
								}
							});
						} catch (IOException e) {
							// A failed connect leaves btSocket holding the unconnected socket, so
							// a later send fails its write and logs the error.
							runOnUiThread(new Runnable() {
								public void run() {
									setTitle("检测到新蓝牙，尚未建立连接");
								}
							});
						}

					}
				} catch (Exception e) {
				}
			}
		}.start();
		// Styles the tabs once at startup: the current tab gets the red background and the others
		// green, all with 18-point titles. onTabChanged repeats the background part on every
		// switch.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			View v = tabWidget.getChildAt(i);

			if (myTabhost.getCurrentTab() == i) {

				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.back_red)); // 选中

				TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
						android.R.id.title);
				tv.setTextSize(18);

			} else {

				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.back_green)); // 不选中

				TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(

				android.R.id.title);
				tv.setTextSize(18);

			}

		}

	}

	/**
	 * 拖动发送数据
	 * @param btn
	 */
	public void sendservo(String btn) {
		// Builds one command from the servo label and slider position, saves the position, and
		// writes the command to the socket. It refuses to send until activation.
		if (!enabled) {
			setTitle("激活后才能发送数据");
		} else {
			Editor editor = share.edit();

			String message = "";
			// Command format: '#', the button's servo label, 'P', progress plus 500, then "T100"
			// and CR LF. For example, label "3" with progress 1000 gives "#3P1500T100\r\n".
			if (btn == "1") {
				seekBar1v = seekBar1.getProgress();
				editor.putInt("seekBar1v", seekBar1v);
				message = "#" + btn1.getText().toString() + "P"
						+ Integer.toString(seekBar1v + 500) + "T100"
						+ "\r\n";
			} else if (btn == "2") {
				seekBar2v = seekBar2.getProgress();
				editor.putInt("seekBar2v", seekBar2v);
				message = "#" + btn2.getText().toString() + "P"
						+ Integer.toString(seekBar2v + 500) + "T100"
						+ "\r\n";
			} else if (btn == "3") {
				seekBar3v = seekBar3.getProgress();
				editor.putInt("seekBar3v", seekBar3v);
				message = "#" + btn3.getText().toString() + "P"
						+ Integer.toString(seekBar3v + 500) + "T100"
						+ "\r\n";
			}

			else if (btn == "4") {
				seekBar4v = seekBar4.getProgress();
				editor.putInt("seekBar4v", seekBar4v);
				message = "#" + btn4.getText().toString() + "P"
						+ Integer.toString(seekBar4v + 500) + "T100"
						+ "\r\n";
			} else if (btn == "5") {
				seekBar5v = seekBar5.getProgress();
				editor.putInt("seekBar5v", seekBar5v);
				message = "#" + btn5.getText().toString() + "P"
						+ Integer.toString(seekBar5v + 500) + "T100"
						+ "\r\n";
			} else if (btn == "6") {
				seekBar6v = seekBar6.getProgress();
				editor.putInt("seekBar6v", seekBar6v);
				message = "#" + btn6.getText().toString() + "P"
						+ Integer.toString(seekBar6v + 500) + "T100"
						+ "\r\n";
			}
			// The position is saved even when the send below then fails.
			editor.commit();
			// With no socket yet, getOutputStream throws NullPointerException, which the inner
			// catch does not handle; the outer catch reports it as a request to connect first. An
			// IOException is only logged.
			try {
				try {
					outStream = btSocket.getOutputStream();
				} catch (IOException e) {
					Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
				}
				// getBytes uses the platform default charset, so a non-ASCII label or action text
				// is sent in that encoding.
				byte[] msgBuffer = message.getBytes();

				try {
					outStream.write(msgBuffer);
				} catch (IOException e) {
					Log.e(TAG, "ON RESUME: Exception during write.", e);
				}
			} catch (Exception e) {
				setTitle("请先连接蓝牙");
			}
		}

	}

	@Override
	public void onTabChanged(String tagString) {
		// The update check runs on the UI thread here and blocks until the HTTP read ends. Any
		// failure, including a reply with no "Ver=" field, is swallowed and leaves newversion
		// false.
		if (first) {
			first = false;
			btnDownLoad.setVisibility(View.GONE);
			try {
				checkUpdate(http);
			} catch (Exception e) {

			}
			if (newversion) {
				Toast.makeText(this, "发现新版本", Toast.LENGTH_SHORT).show();
				btnDownLoad.setVisibility(View.VISIBLE);
			}
		}
		// Maps each tab tag given in onCreate to myMenuSettingTag 1, 2 or 3.
		if (tagString.equals("One")) // 舵机
		{
			// 设置当前menu项目
			myMenuSettingTag = 1;
		}

		if (tagString.equals("Two")) // 动作组
		{
			// 设置当前menu项目
			myMenuSettingTag = 2;
		}

		if (tagString.equals("Three")) // 设置
		{
			// 设置当前menu项目
			myMenuSettingTag = 3;
		}

		// Rebuilds the menu only after myMenu has been assigned.
		if (myMenu != null) {
			onCreateOptionsMenu(myMenu);
		}
		// Repaints the tab backgrounds so the red background follows the newly selected tab.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			View v = tabWidget.getChildAt(i);

			if (myTabhost.getCurrentTab() == i) {

				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.back_red)); // 选中
			} else {

				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.back_green)); // 不选中
			}

		}
	}

	// 退出程序时，结束进程
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Kills this app's whole process, which also ends any connect threads still running and
		// drops the static btSocket.
		Process.killProcess(Process.myPid());
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}

	// Toast输出
	public void DisplayToast(String str) {
		Toast Toast_Msg = Toast.makeText(this, str, Toast.LENGTH_LONG);
		// Pins the toast near the top of the screen, 220 pixels down, so it is not shown in the
		// default spot.
		Toast_Msg.setGravity(Gravity.TOP, 0, 220);
		Toast_Msg.show();

	}

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks are dispatched by comparing the clicked view with the stored button fields. A
			// field that was never assigned stays null and can never match a real view.
			if (v == btnSearch) {
				// Scanning needs the adapter on, so the click is refused while the adapter is off.
				if (btAdapt.getState() == BluetoothAdapter.STATE_OFF) {
					Toast.makeText(MyTab.this, "请先打开蓝牙", 1000).show();
					return;
				}

				// Clears earlier results before startDiscovery, so a new scan lists only the
				// devices found by it.
				lstDevices.clear();
				adtDevices.notifyDataSetChanged();
				btAdapt.startDiscovery();
				lvBTDevices.setVisibility(View.VISIBLE);
			}

			else if (v == tbtnSwitch) {
				// The toggle's state is read after the click has flipped it: unchecked turns
				// Bluetooth on and checked turns it off. Both calls run on a worker thread.
				if (!tbtnSwitch.isChecked())// 如果ToggleButton键弹起，开启蓝牙。
				{
					new Thread() {
						public void run() {
							try {
								btAdapt.enable();
								// Marks that the user turned Bluetooth on, so the exit dialog
								// leaves it on.
								lanya = "1";
							} catch (Exception e) {
							}
						}
					}.start();

					BlueOpen = true;
				} else if (tbtnSwitch.isChecked())// 如果ToggleButton键按下，关闭蓝牙。
				{
					new Thread() {
						public void run() {
							try {
								btAdapt.disable();
							} catch (Exception e) {
							}
						}
					}.start();

					lvBTDevices.setVisibility(View.GONE);
					BlueOpen = true;
				}
			}

			else if (v == btnDis) {
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(
						BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				startActivity(discoverableIntent);
			}

			else if (v == btnExit) {

				try {
					if (btSocket != null)
						btSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			} else if (v == btnDownLoad) {
				// Hides the button during the attempt and shows it again if reading or parsing the
				// link fails, so the user can retry.
				btnDownLoad.setVisibility(View.GONE);
				String downloadUrl = "";
				try {
					// Reads everything after "URL=" in the update file and opens it with
					// ACTION_VIEW, which lets the system choose an app to handle the link.
					downloadUrl = readDownloadUrl(http);
					Uri uri = Uri.parse(downloadUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e2) {
					btnDownLoad.setVisibility(View.VISIBLE);
				}

			}

			else if (v == btnEnable) {

				// Activation tries the IMEI first and the Wi-Fi MAC only when the IMEI lookup did
				// not set enabled. type records which attempt succeeded so that identifier is what
				// gets stored.
				TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String Imei = mTm.getDeviceId();
				try {
					String mac = getLocalMacAddress();
					type = "imeitype";
					ReadURL("http://www.vendor.example/license/imei/" + Imei);
					if (!enabled) {
						type = "mactype";
						ReadURL("http://www.vendor.example/license/imei/" + mac);
					}
					// After success the identifier is stored under "Imei"; onCreate checks that
					// key on the next launch to skip activation.
					if (enabled) {
						Editor editor = share.edit();
						if (type == "imeitype") {
							editor.putString("Imei", Imei);
						} else if (type == "mactype") {
							editor.putString("Imei", mac);
						}

						editor.commit();
						btnEnable.setVisibility(View.GONE);
						Toast.makeText(MyTab.this, "激活成功", Toast.LENGTH_SHORT)
								.show();
						// Resets the version text, removing the IMEI and MAC lines that onCreate
						// added before activation.
						version.setText("版本号：" + ver);
					}
				} catch (Exception e) {
					Toast.makeText(MyTab.this, "激活失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (v == btn1) {
				// Records which servo button was tapped before the chooser opens, because the
				// chooser's callback reads myservo later.
				myservo = "1";
				chooseServo();

			} else if (v == btn2) {
				myservo = "2";
				chooseServo();

			} else if (v == btn3) {
				myservo = "3";
				chooseServo();

			} else if (v == btn4) {
				myservo = "4";
				chooseServo();

			} else if (v == btn5) {
				myservo = "5";
				chooseServo();

			} else if (v == btn6) {
				myservo = "6";
				chooseServo();
			}
			// Runs after the dispatch above for every click, so any click while not activated,
			// even on a settings button, sets the activation title.
			if (!enabled) {
				setTitle("激活后才能发送数据");
			} else {
				// sendMessage has no catch of its own for a missing socket; the
				// NullPointerException comes here and becomes the connect-first toast.
				try {
					if (v == button1) {

						sendMessage(action1 + "\r\n");
					}

					else if (v == button2) {
						sendMessage(action2 + "\r\n");
					}

					else if (v == button3) {
						sendMessage(action3 + "\r\n");
					}

					else if (v == button4) {
						sendMessage(action4 + "\r\n");
					} else if (v == button5) {
						sendMessage(action5 + "\r\n");
					} else if (v == button6) {
						sendMessage(action6 + "\r\n");
					} else if (v == button7) {
						sendMessage(action7 + "\r\n");
					} else if (v == button8) {
						sendMessage(action8 + "\r\n");
					} else if (v == button9) {
						sendMessage(action9 + "\r\n");
					} else if (v == button10) {
						sendMessage(action10 + "\r\n");
					} else if (v == button11) {
						sendMessage(action11 + "\r\n");
					} else if (v == button12) {
						sendMessage(action12 + "\r\n");
					} else if (v == button13) {
						sendMessage(action13 + "\r\n");
					} else if (v == button14) {
						sendMessage(action14 + "\r\n");
					} else if (v == button15) {
						sendMessage(action15 + "\r\n");
					} else if (v == button16) {
						sendMessage(action16 + "\r\n");

					}
				} catch (Exception e) {
					Toast.makeText(MyTab.this, "请先连接蓝牙", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String address;
			// Discovery is stopped before connecting, since a scan still running at the same time
			// can slow the connection down.
			btAdapt.cancelDiscovery();// 停止扫描
			// Splits on the escaped pipe because split takes a regular expression. Index 1 is the
			// address only while the device name contains no pipe.
			String[] values = lstDevices.get(position).split("\\|");
			// 分离字符串获取address
			address = values[1];
			Log.e("address", values[1]);
			UUID uuid = UUID.fromString(SPP_UUID);
			BluetoothDevice btDev = btAdapt.getRemoteDevice(address);
			// The address is saved before the connect attempt, so the startup thread retries this
			// device on the next launch even if this attempt fails.
			adds = values[1];
			Editor editor = share.edit();
			editor.putString("adds", adds);

			editor.commit();
			// connect() blocks, so it runs on its own thread, and UI changes go through
			// runOnUiThread. A failed connect is only printed and the title stays unchanged.
			new Thread() { // 连接会阻塞，不放在界面线程
				public void run() {
					try {
						btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
						btSocket.connect();
						// 发送获取版本指令
						String message = "#VERF\r\n";
						sendMessage(message);
						runOnUiThread(new Runnable() {
							public void run() {
								setTitle("已连接到蓝牙:" + adds);
								lvBTDevices.setVisibility(View.GONE);
							}
						});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();

		}

	}

	/**
	 * 下载
	 * 
	 * @param URLName
	 * @return
	 * @throws Exception
	 */
	public String readDownloadUrl(String URLName) throws Exception {
		// Cleared first, so a non-200 reply, or a body without "URL=", returns null.
		verLoad = null;
		URL url = new URL(URLName);
		URLConnection urlconn = url.openConnection();
		urlconn.connect();
		HttpURLConnection httpconn = (HttpURLConnection) urlconn;
		if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) // 关键1，一定要是200才有数据
		{
			urlconn.getContentLength(); // 获得数据长度
			InputStreamReader isReader = new InputStreamReader(
					urlconn.getInputStream());
			char[] buffer = new char[2048]; // 关键2，数组不要太大，要申请一个合适的容量
			String text = "";
			// Reads in 2048-character chunks until read returns -1, appending each chunk to text.
			for (int num = 0; num > -1;) // 如果读到头则为-1
			{
				num = isReader.read(buffer); // 执行read，将数据读到buffer中，并返回当前长度
				if (num < 0)
					break; // 如果到头则跳出循环
				text += new String(buffer, 0, num);
				// Searches again after each chunk, so a marker split across two chunks is still
				// found. The result is everything after "URL=" to the end of the accumulated text;
				// for "AURL=BC" the index is 1 and the result is "BC".
				int i=text.indexOf("URL=");
				verLoad = i < 0 ? null : text.substring(i+4);
				
			}

			isReader.close();

		} // end if
		return verLoad;
	}

	/**
	 * 检测更新
	 * 
	 * @param URLName
	 * @throws Exception
	 */
	public void checkUpdate(String URLName) throws Exception {
		// Reads the update file in 2048-character chunks and looks for a version number in each
		// chunk on its own.
		URL url = new URL(URLName);
		URLConnection urlconn = url.openConnection();
		urlconn.connect();
		HttpURLConnection httpconn = (HttpURLConnection) urlconn;
		if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) // 关键1，一定要是200才有数据
		{
			urlconn.getContentLength(); // 获得数据长度
			InputStreamReader isReader = new InputStreamReader(
					urlconn.getInputStream());
			char[] buffer = new char[2048]; // 关键2，数组不要太大，要申请一个合适的容量
			for (int num = 0; num > -1;) // 如果读到头则为-1
			{
				num = isReader.read(buffer); // 执行read，将数据读到buffer中，并返回当前长度
				if (num < 0)
					break; // 如果到头则跳出循环
				verLoad = new String(buffer, 0, num);
				// Takes the eight characters after "Ver=". For "Ver=20111101" the index is 0, the
				// slice is [4,12) = "20111101", and since that is larger than 20111025 a new
				// version is flagged.
				int i=verLoad.indexOf("Ver=");
				verLoad=verLoad.substring(i+4,i+12);
				
				// A chunk that has no "Ver=", or too few characters after it, makes substring or
				// parseInt throw; the exception leaves this method and onTabChanged swallows it.
				int loadver=Integer.parseInt(verLoad);
				
				if(ver<loadver){
					// Runs on the calling thread, and from onTabChanged that is the UI thread, so
					// the toast and button change are allowed directly.
					Toast.makeText(this, "发现新版本，请下载", Toast.LENGTH_SHORT).show();
					newversion = true;
					btnDownLoad.setVisibility(View.VISIBLE);
				}
				
				
			}

			isReader.close();

		} // end if
	}

	/**
	 * Sends the activation lookup and updates the shared enabled flag. The caller checks the flag
	 * afterwards instead of a return value.
	 */
	public void ReadURL(String URLName) throws Exception {
		URL url = new URL(URLName);
		URLConnection urlconn = url.openConnection();
		urlconn.connect();
		HttpURLConnection httpconn = (HttpURLConnection) urlconn;
		if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) // 关键1，一定要是200才有数据
		{
			urlconn.getContentLength(); // 获得数据长度
			InputStreamReader isReader = new InputStreamReader(
					urlconn.getInputStream());
			char[] buffer = new char[2048]; // 关键2，数组不要太大，要申请一个合适的容量
			for (int num = 0; num > -1;) // 如果读到头则为-1
			{
				num = isReader.read(buffer); // 执行read，将数据读到buffer中，并返回当前长度
				if (num < 0)
					break; // 如果到头则跳出循环
				String res = new String(buffer, 0, num);
				if (res.trim() != "")// 判断是否读取到了内容
				{
					// Set inside the read loop, so enabling depends on reading at least one chunk
					// from a 200 reply.
					enabled = true;
					setTitle("激活成功");
				}
			}

			isReader.close();

		} // end if
		else // 激活失败
		{
			// A non-200 reply toasts only on the MAC attempt, so a failed IMEI lookup moves
			// silently on to the MAC lookup.
			if (type == "mactype")
				Toast.makeText(this, "激活失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取本地Mac地址
	 * 
	 * @return
	 */
	public String getLocalMacAddress() {
		// Returns the MAC from the current Wi-Fi connection info. It is both the display value and
		// the fallback activation identifier.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Writes one text line to the current socket. It does not catch a null btSocket, so callers
	 * must handle the NullPointerException themselves.
	 */
	public void sendMessage(String message) {
		try {
			// A failed stream fetch is only logged, and the write below then uses whatever
			// outStream held before.
			outStream = btSocket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
		}
		byte[] msgBuffer = message.getBytes();

		try {
			outStream.write(msgBuffer);
		} catch (IOException e) {
			Log.e(TAG, "ON RESUME: Exception during write.", e);
		}
	}

	/**
	 * 选择框的响应事件
	 */
	public void chooseServo() {
		// Offers the labels from dialog_items and applies the tapped entry, index which, to the
		// servo button chosen by myservo.
		new AlertDialog.Builder(this)
				.setTitle("请选择舵机编号")
				.setItems(R.array.dialog_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Editor editor = share.edit();

								String[] array = getResources().getStringArray(
										R.array.dialog_items);
								// Refreshes servo2..servo4 from their buttons so the duplicate
								// check below compares against the labels on screen.
								servo2 = btn2.getText().toString().trim();
								servo3 = btn3.getText().toString().trim();
								servo4 = btn4.getText().toString().trim();

								if (myservo == "1") {
									btn1.setText(array[which]);
									servo1 = btn1.getText().toString();
									// Only servo 1 is checked for duplicates, and only against
									// servos 2 to 4. The other branches save any chosen label.
									if (servo1.equals(servo2) || servo1.equals(servo3)
											|| servo1.equals(servo4)) {
										repeated = true;

										// On a clash the button shows "50" and nothing is saved,
										// so the stored label for servo 1 stays unchanged.
										btn1.setText("50");
									} else {
										editor.putString("servo1", servo1);
										editor.commit();

									}

								} else if (myservo == "2") {
									btn2.setText(array[which]);
									servo2 = btn2.getText().toString();
									editor.putString("servo2", servo2);
									editor.commit();
								} else if (myservo == "3") {
									btn3.setText(array[which]);
									servo3 = btn3.getText().toString();
									editor.putString("servo3", servo3);
									editor.commit();
								} else if (myservo == "4") {
									btn4.setText(array[which]);
									servo4 = btn4.getText().toString();
									editor.putString("servo4", servo4);
									editor.commit();
								} else if (myservo == "5") {
									btn5.setText(array[which]);
									servo5 = btn5.getText().toString();
									editor.putString("servo5", servo5);
									editor.commit();
								} else if (myservo == "6") {
									btn6.setText(array[which]);
									servo6 = btn6.getText().toString();
									editor.putString("servo6", servo6);
									editor.commit();
								}
								// The flag is cleared before the warning opens, so each clash
								// shows its warning once.
								if (repeated) {

									repeated = false;
									new AlertDialog.Builder(MyTab.this)
											.setTitle("提示")
											.setMessage("选择的舵机编号不能重复！")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();

								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean  handled;
	        // The back key is always consumed here. When myaction holds "52" the user gets a
	        // dialog that only hides the device list; otherwise the dialog asks whether to exit.
	        if (keyCode == KeyEvent.KEYCODE_BACK&&myaction=="52")
	        {
	        	new AlertDialog.Builder(MyTab.this)
				.setTitle("返回")
				.setMessage("确定返回吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						lvBTDevices.setVisibility(View.GONE);
						
					}
				}).show();
				 handled = true;
	        }
	        else if (keyCode == KeyEvent.KEYCODE_BACK&&myaction!="52")
	        {	
	        	new AlertDialog.Builder(MyTab.this)
				.setTitle("退出")
				.setMessage("确定退出吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Bluetooth is turned off on exit only if the toggle never turned it on in
						// this session.
						if(lanya=="0")
						{
							btAdapt.disable();
						}

						finish();
					}
				}).show();
				 handled = true;
	        }	            
	        else
	        {
	        	// Keys other than back keep their default handling.
	        	handled = super.onKeyDown(keyCode, event);
	        }
	        return handled;
	    	
	    }
	/**
	 * Dialog for editing the text of the action slot chosen by myaction. It writes straight into
	 * the outer activity's fields and shared preferences.
	 */
	class CustomDialog2 extends Dialog {

		public CustomDialog2(Context context) {
			super(context);
		}

		/**
		 * 自定义对话框 修改说明：SharedPreferences 需要更新才友显示到TextView
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.custom_dialog);
			setTitle("请填写要发送的数据");

			mytext = (EditText) findViewById(R.id.txtSend);

			// Reopens the same preference file and reloads all sixteen actions, so the dialog
			// starts from the saved text.
			share = getSharedPreferences("perference", MODE_PRIVATE);

			action1 = share.getString("action1", "");
			action2 = share.getString("action2", "");
			action3 = share.getString("action3", "");
			action4 = share.getString("action4", "");
			action5 = share.getString("action5", "");
			action6 = share.getString("action6", "");
			action7 = share.getString("action7", "");
			action8 = share.getString("action8", "");
			action9 = share.getString("action9", "");
			action10 = share.getString("action10", "");
			action11 = share.getString("action11", "");
			action12 = share.getString("action12", "");
			action13 = share.getString("action13", "");
			action14 = share.getString("action14", "");
			action15 = share.getString("action15", "");
			action16 = share.getString("action16", "");

			// Shows the current text of the chosen slot. A myaction outside "1".."16" leaves the
			// box empty.
			if (myaction == "1") {

				mytext.setText(action1);

			} else if (myaction == "2") {
				mytext.setText(action2);

			}

			else if (myaction == "3") {
				mytext.setText(action3);

			}

			else if (myaction == "4") {
				mytext.setText(action4);
			}

			else if (myaction == "5") {
				mytext.setText(action5);
			}

			else if (myaction == "6") {
				mytext.setText(action6);
			}

			else if (myaction == "7") {
				mytext.setText(action7);
			} else if (myaction == "8") {
				mytext.setText(action8);
			} else if (myaction == "9") {
				mytext.setText(action9);
			} else if (myaction == "10") {
				mytext.setText(action10);
			}

			else if (myaction == "11") {
				mytext.setText(action11);
			} else if (myaction == "12") {
				mytext.setText(action12);
			} else if (myaction == "13") {
				mytext.setText(action13);
			} else if (myaction == "14") {
				mytext.setText(action14);
			}

			else if (myaction == "15") {
				mytext.setText(action15);
			} else if (myaction == "16") {
				mytext.setText(action16);
			}

			// Selects the whole text so typing replaces the old action instead of adding to it.
			mytext.selectAll();

			// 确定按钮
			Button buttonYes = (Button) findViewById(R.id.btnOk);
			buttonYes.setHeight(5);
			buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is saved exactly as typed; ClickEvent appends CR LF only when it
					// sends.
					String text = mytext.getText().toString();

					Editor editor = share.edit();

					// Updates both the field and the preference, so the next click sends the new
					// text without reloading.
					if (myaction == "1") {
						editor.putString("action1", text);
						action1 = text;
					} else if (myaction == "2") {
						editor.putString("action2", text);
						action2 = text;
					} else if (myaction == "3") {
						action3 = text;
						editor.putString("action3", text);
					} else if (myaction == "4") {
						action4 = text;
						editor.putString("action4", text);
					} else if (myaction == "5") {
						action5 = text;
						editor.putString("action5", text);
					} else if (myaction == "6") {
						action6 = text;
						editor.putString("action6", text);
					} else if (myaction == "7") {
						action7 = text;
						editor.putString("action7", text);
					} else if (myaction == "8") {
						action8 = text;
						editor.putString("action8", text);
					} else if (myaction == "9") {
						action9 = text;
						editor.putString("action9", text);
					} else if (myaction == "10") {
						action10 = text;
						editor.putString("action10", text);
					} else if (myaction == "11") {
						action11 = text;
						editor.putString("action11", text);
					} else if (myaction == "12") {
						action12 = text;
						editor.putString("action12", text);
					} else if (myaction == "13") {
						action13 = text;
						editor.putString("action13", text);
					} else if (myaction == "14") {
						action14 = text;
						editor.putString("action14", text);
					} else if (myaction == "15") {
						action15 = text;
						editor.putString("action15", text);
					} else if (myaction == "16") {
						action16 = text;
						editor.putString("action16", text);
					}

					// A myaction that matches no slot still commits here, but the commit is empty.
					editor.commit();

					CustomDialog2.this.dismiss();

				}
			});

			// 取消按钮
			Button buttonNo = (Button) findViewById(R.id.button_no);
			buttonNo.setSingleLine(true);
			buttonNo.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Dismissing without saving leaves both the field and the stored preference
					// unchanged.
					CustomDialog2.this.dismiss();
				}
			});
		}

		@Override
		protected void onStop() {
			// Logs under the literal tag "TAG", not under the class's TAG constant.
			Log.d("TAG", "+++++++++++++++++++++++++++");
		}

	}

}
