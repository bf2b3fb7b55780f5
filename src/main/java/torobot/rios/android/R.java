package torobot.rios.android;

public final class R {
    public static final class array {
        public static final int dialog_items=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back_blue=0x7f020000;
        public static final int back_green=0x7f020001;
        public static final int back_lessblue=0x7f020002;
        public static final int back_red=0x7f020003;
        public static final int gimp=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int mumule=0x7f020006;
        public static final int notepad=0x7f020007;
        public static final int tab_a=0x7f020008;
        public static final int tab_b=0x7f020009;
        public static final int tab_c=0x7f02000a;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070032;
        public static final int LinearLayout02=0x7f070001;
        public static final int LinearLayout03=0x7f070007;
        public static final int LinearLayout04=0x7f07000a;
        public static final int LinearLayout05=0x7f07000d;
        public static final int LinearLayout06=0x7f070010;
        public static final int LinearLayout07=0x7f070013;
        public static final int LinearLayout08=0x7f07001c;
        public static final int LinearLayout09=0x7f07001e;
        public static final int LinearLayout10=0x7f070019;
        public static final int btn1=0x7f070005;
        public static final int btn2=0x7f070008;
        public static final int btn3=0x7f07000b;
        public static final int btn4=0x7f07000e;
        public static final int btn5=0x7f070011;
        public static final int btn6=0x7f070014;
        public static final int btnDownLoad=0x7f07001f;
        public static final int btnEnable=0x7f07001d;
        public static final int btnOk=0x7f070002;
        public static final int btnSearch=0x7f070017;
        public static final int button1=0x7f070021;
        public static final int button10=0x7f07002a;
        public static final int button11=0x7f07002b;
        public static final int button12=0x7f07002c;
        public static final int button13=0x7f07002d;
        public static final int button14=0x7f07002e;
        public static final int button15=0x7f07002f;
        public static final int button16=0x7f070030;
        public static final int button2=0x7f070022;
        public static final int button3=0x7f070023;
        public static final int button4=0x7f070024;
        public static final int button5=0x7f070025;
        public static final int button6=0x7f070026;
        public static final int button7=0x7f070027;
        public static final int button8=0x7f070028;
        public static final int button9=0x7f070029;
        public static final int button_no=0x7f070003;
        public static final int group_a=0x7f070033;
        public static final int group_b=0x7f070035;
        public static final int group_c=0x7f070037;
        public static final int item_a=0x7f070034;
        public static final int item_b=0x7f070036;
        public static final int item_c=0x7f070038;
        public static final int lvDevices=0x7f07001b;
        public static final int seekBar1=0x7f070006;
        public static final int seekBar2=0x7f070009;
        public static final int seekBar3=0x7f07000c;
        public static final int seekBar4=0x7f07000f;
        public static final int seekBar5=0x7f070012;
        public static final int seekBar6=0x7f070015;
        public static final int spinner1=0x7f070031;
        public static final int tbtnSwitch=0x7f070018;
        public static final int txtSend=0x7f070000;
        public static final int version=0x7f07001a;
        public static final int widget_layout_Blue=0x7f070004;
        public static final int widget_layout_green=0x7f070020;
        public static final int widget_layout_red=0x7f070016;
    }
    public static final class layout {
        public static final int custom_dialog=0x7f030000;
        public static final int main=0x7f030001;
        public static final int servo=0x7f030002;
        public static final int wavediagram=0x7f030003;
    }
    public static final class menu {
        public static final int a_menu=0x7f060000;
        public static final int b_menu=0x7f060001;
        public static final int c_menu=0x7f060002;
    }
    public static final class string {
        public static final int Btn_name=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
