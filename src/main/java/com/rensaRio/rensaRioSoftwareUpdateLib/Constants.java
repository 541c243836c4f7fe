package com.rensaRio.rensaRioSoftwareUpdateLib;

/**
 * Shared constants for the update library. The platform is fixed to Android. Several AppName
 * values differ from their field names, for example TV_L_EP_XHZN holds "tv_ep_xhzn", so
 * comparisons must use the value.
 */
public class Constants {
	/**
	 * 当前系统平台
	 */
	public static final Platform CURRENT_PLATFORM = Platform.Android;

	/**
	 * 运行状态
	 */
	public static enum RunningState {
		/**
		 * 检测更新
		 */
		CHECHING,
		/**
		 * 正在下载
		 */
		DOWNLOAD,
		/**
		 * 打补丁
		 */
		PATCHING,
		/**
		 * 空闲
		 */
		NONE,
	}

	/**
	 * Declaration order fixes ordinal(), so reordering Smart, Normal and HotUpdate changes any
	 * stored or compared ordinals.
	 */
	public static enum UpdateType {
		/**
		 * 智能更新
		 */
		Smart,
		/**
		 * 整包更新
		 */
		Normal,
		/**
		 * 热更新
		 */
		HotUpdate,
	}

	/**
	 * 平台
	 */
	public static enum Platform {
		/**
		 * Windows平台
		 */
		Windows,

		/**
		 * Android平台
		 */
		Android,

		/**
		 * Ios平台
		 */
		Ios;
	}

	/**
	 * 应用程序名称
	 */
	public class AppName {
		/**
		 * MPI_L <p>
		 * MPI_L:Amlogic3.0<p>
		 * MPI_L:1024*600-7I
		 */
		public static final String MPI_L = "MPI_L";
		/**
		 * MPI_G1:RK_3188<p>
		 * MPI_G1:1024*600-E7R
		 */
		public static final String MPI_G1 = "MPI_G1";
		/**
		 * MPA_L:Amlogic3.0<p>
		 * MPA_L:1920*1200
		 */
		public static final String MPA_L = "MPA_L";
		/**
		 * MPA_G1:RK_3188<p>
		 * MPA_G1:1920*1200-7D2
		 */
		public static final String MPA_G1 = "MPA_G1";
		/**
		 * PAC_L:Amlogic3.0<p>
		 * PAC_L:1280*800-7A1
		 */
		public static final String PAC_L = "PAC_L";
		/**
		 * PAC_G1:RK_3188<p>
		 * PAC_G1:1280*800-7S2
		 */
		public static final String PAC_G1 = "PAC_G1";
		/**
		 * PAC_G2:RK_3188<p>
		 * 音箱
		 */
		public static final String PAC_G2 = "PAC_G2";
		/**
		 * PAC_TP_G1:RK_3188_Electirc<p>
		 * PAC_TP_G1:1280*800-BX-8LA
		 */
		public static final String PAC_TP_G1 = "PAC_TP_G1";
		/**
		 * PAC_TP:AND40<p>
		 * PAC_TP:1280*800-PAC TP
		 */
		public static final String PAC_TP = "PAC_TP";
		/**
		 * PAD_G:RK_Top<p>
		 * PAD_G:1120*700-BX-M7A
		 */
		public static final String PAD_G = "PAD_G";

		/**
		 * TV_G1:RK_3188
		 */
		public static final String TV_G1 = "TV_G1";
		/**
		 * Its value matches its name, like the entries without a lower-case value.
		 */
		public static final String TV_G3 = "TV_G3";
		/**
		 * TV_L:Amlogic8726M<p>
		 * 工程板-默认皮肤
		 */
		public static final String TV_L = "TV_L";
		/**
		 * TV_L:Amlogic8726M<p>
		 * 工程板-定制皮肤
		 */
		public static final String TV_L_CW = "TV_L_CW";
		/**
		 * 大二联动-安卓盒子
		 */
		public static final String TV_DB_L = "TV_DB_L";
		/**
		 * TV_L:定制版
		 */
		public static final String TV_L_EP = "TV_L_EP";
		
		/**
		 * TV_L:定制版
		 */
		public static final String TV_L_EP_XHZN = "tv_ep_xhzn";
		
		/**
		 * TV_L:体验商店0001
		 */
		public static final String TV_L_EP_ZDTY_0001 = "tv_ep_zdty_0001";
		
		/**
		 * TV_L:体验商店0002
		 */
		public static final String TV_L_EP_ZDTY_0002 = "tv_ep_zdty_0002";
		
		/**
		 * TV_L:体验商店0003
		 */
		public static final String TV_L_EP_ZDTY_0003 = "tv_ep_zdty_0003";
		
		/**
		 * TV_L:体验商店0004
		 */
		public static final String TV_L_EP_ZDTY_0004 = "tv_ep_zdty_0004";

		/**
		 * 天猫魔盒
		 */
		public static final String TV_L_TMALL = "TV_L_TMALL";

		public static final String TV_L_HX = "TV_L_HX";

		/**
		 * TV and bodybuilding manual sales
		 */
		public static final String TV_L_TCL = "TV_L_TCL";

		public static final String TV_L_LESHI = "TV_L_LESHI";
	}

}
