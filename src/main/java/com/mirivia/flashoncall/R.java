package com.mirivia.flashoncall;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int is_jelly_bean=0x7f050001;
        public static final int not_jelly_bean=0x7f050000;
    }
    public static final class color {
        public static final int Button_normal=0x7f060002;
        public static final int Button_press=0x7f060003;
        public static final int Button_text=0x7f060000;
        public static final int White=0x7f060001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int battery=0x7f020001;
        public static final int bg_button=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int light=0x7f020004;
        public static final int mail=0x7f020005;
        public static final int notify=0x7f020006;
        public static final int phone=0x7f020007;
    }
    public static final class id {
        public static final int AdLayout=0x7f09001f;
        public static final int Btn_TurnA=0x7f09002d;
        public static final int CheckBox_CallOff=0x7f090027;
        public static final int CheckBox_EnableScreenOff=0x7f090026;
        public static final int CheckBox_SMS=0x7f090004;
        public static final int CheckBox_Shake=0x7f090005;
        public static final int CheckBox_Silent=0x7f090003;
        public static final int CheckBox_normal=0x7f090001;
        public static final int CheckBox_vibrate=0x7f090002;
        public static final int ImageView01=0x7f090010;
        public static final int Image_LeftPart=0x7f090021;
        public static final int Image_RightPart=0x7f090024;
        public static final int Layout_AppView=0x7f09002f;
        public static final int Layout_FlashOnNotification=0x7f09001d;
        public static final int Layout_LeftPart=0x7f090020;
        public static final int Layout_RightPart=0x7f090023;
        public static final int TextView08=0x7f090012;
        public static final int Text_Battery=0x7f090011;
        public static final int Text_Fri=0x7f09001b;
        public static final int Text_LeftPart=0x7f090022;
        public static final int Text_Mon=0x7f090017;
        public static final int Text_NSpeed=0x7f090008;
        public static final int Text_NTimes=0x7f09000e;
        public static final int Text_NTimes_Speed=0x7f09001e;
        public static final int Text_NotifyTimes=0x7f09002b;
        public static final int Text_RightPart=0x7f090000;
        public static final int Text_Sat=0x7f09001c;
        public static final int Text_Speed=0x7f090029;
        public static final int Text_Sun=0x7f090016;
        public static final int Text_Thu=0x7f09001a;
        public static final int Text_TimeSetEnd=0x7f090015;
        public static final int Text_TimeSetStart=0x7f090013;
        public static final int Text_Tue=0x7f090018;
        public static final int Text_Wed=0x7f090019;
        public static final int Text_flashSMSTimes=0x7f09000b;
        public static final int imageView1=0x7f090007;
        public static final int imageView2=0x7f09000a;
        public static final int imageView3=0x7f09000d;
        public static final int layout_Battery=0x7f09002c;
        public static final int layout_NSpeed=0x7f090006;
        public static final int layout_NTimes=0x7f09000c;
        public static final int layout_NotifyTimes=0x7f09002a;
        public static final int layout_Speed=0x7f090028;
        public static final int layout_battery=0x7f09000f;
        public static final int layout_flashSMSTimes=0x7f090009;
        public static final int scrollView1=0x7f09002e;
        public static final int textView1=0x7f090025;
        public static final int textView4=0x7f090014;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int app_item=0x7f030001;
        public static final int select_notification=0x7f030002;
    }
    public static final class string {
        public static final int Added_Done=0x7f070021;
        public static final int Always=0x7f070018;
        public static final int BatteryStop1=0x7f070014;
        public static final int BatteryStop2=0x7f070015;
        public static final int Disable_when_incoming=0x7f070029;
        public static final int Enable=0x7f070002;
        public static final int EnableOnlyScreenOFF=0x7f070028;
        public static final int FRI=0x7f07001f;
        public static final int FlashOnNotification=0x7f070024;
        public static final int FlashOnSMS=0x7f070006;
        public static final int Give_rate=0x7f07000c;
        public static final int HOLIESTAR=0x7f070007;
        public static final int IncomingAndSMS=0x7f07000f;
        public static final int Loading=0x7f070023;
        public static final int MON=0x7f07001b;
        public static final int MayNotWorkTooFast=0x7f070009;
        public static final int NormalMode=0x7f070003;
        public static final int OK=0x7f070016;
        public static final int PleaseWait=0x7f070022;
        public static final int Rate=0x7f07000d;
        public static final int SAT=0x7f070020;
        public static final int SUN=0x7f07001a;
        public static final int Save_Exit=0x7f07000e;
        public static final int Settings_saved=0x7f07000a;
        public static final int SilentMode=0x7f070005;
        public static final int Speed=0x7f070008;
        public static final int Stop_shake=0x7f07000b;
        public static final int THU=0x7f07001e;
        public static final int TUE=0x7f07001c;
        public static final int TimePicker=0x7f07002a;
        public static final int Times=0x7f070017;
        public static final int TimesOfFlashOnNotification=0x7f070027;
        public static final int TimesOfFlashonCall=0x7f070011;
        public static final int TimesOfFlashonCall_A=0x7f070013;
        public static final int TimesOfFlashonSMS=0x7f070010;
        public static final int TimesOfFlashonSMS_A=0x7f070012;
        public static final int VibrateMode=0x7f070004;
        public static final int WED=0x7f07001d;
        public static final int Working_time=0x7f070019;
        public static final int YouMustTurnOnAccessibilityService=0x7f070025;
        public static final int accessibility_description=0x7f070026;
        public static final int app_name=0x7f070000;
        public static final int menu_settings=0x7f070001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int accessibilityservice=0x7f040000;
    }
}
