package com.zentevia.ui.simplelinechart;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f080000;
		public static final int activity_vertical_margin=0x7f080001;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020057;
	}
	public static final class id {
		public static final int LinearLayout1=0x7f0e0011;
		public static final int action_settings=0x7f0e00bc;
		public static final int slc1=0x7f0e0013;
		public static final int slc2=0x7f0e0014;
		public static final int slc3=0x7f0e0015;
		public static final int txt=0x7f0e0012;
	}
	public static final class layout {
		public static final int activity_main=0x7f030001;
	}
	public static final class menu {
		public static final int main=0x7f0f0003;
	}
	public static final class string {
		public static final int action_settings=0x7f070002;
		public static final int app_name=0x7f070000;
		public static final int hello_world=0x7f070001;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0d0005;
		public static final int AppTheme=0x7f0d0006;
	}
}
