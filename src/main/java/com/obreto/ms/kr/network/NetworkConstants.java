/*
 * Holds the package's shared lookup data as static members: a two-row table of localized strings,
 * long runs of named integer codes, a lookup that turns certain kind codes into compact indexes,
 * and a few mutable connection settings. The strings are fetched through Messages.getString once,
 * when the class is first initialized. The settings are plain static fields that callers read and
 * assign directly. Several of them start from a derived value: portFromConfig is parsed from
 * TEXT_0, selfId is the decimal text of portFromConfig plus one, and baseUrl starts out as the
 * hostUrl read from the system property com.obreto.ms.server.
 */
package com.obreto.ms.kr.network;

/**
 * Static fields are initialized in textual order on first use. A field that reads another one
 * (portFromConfig from TEXT_0, selfId from portFromConfig, baseUrl from hostUrl) must stay below
 * the field it reads. Java rejects such a forward reference by simple name, and a qualified one
 * would see the default 0 or null.
 */
public class NetworkConstants
{
	/**
	 * The table is jagged: row 0 holds keys NET.13 to NET.83 (71 entries) and row 1 holds NET.84
	 * to NET.113 (30 entries). An index valid in row 0 can therefore be out of bounds in row 1.
	 * Together with TEXT_0 to TEXT_12 (NET.0 to NET.12), the class looks up each key from NET.0 to
	 * NET.113 exactly once. Final fixes only the outer reference: any code can still overwrite
	 * rows or entries, and every reader then sees the change.
	 */
	public static final String[][] messageTable =
	{
		{
			Messages.getString("NET.13"),
			Messages.getString("NET.14"),
			Messages.getString("NET.15"),
			Messages.getString("NET.16"),
			Messages.getString("NET.17"),
			Messages.getString("NET.18"),
			Messages.getString("NET.19"),
			Messages.getString("NET.20"),
			Messages.getString("NET.21"),
			Messages.getString("NET.22"),
			Messages.getString("NET.23"),
			Messages.getString("NET.24"),
			Messages.getString("NET.25"),
			Messages.getString("NET.26"),
			Messages.getString("NET.27"),
			Messages.getString("NET.28"),
			Messages.getString("NET.29"),
			Messages.getString("NET.30"),
			Messages.getString("NET.31"),
			Messages.getString("NET.32"),
			Messages.getString("NET.33"),
			Messages.getString("NET.34"),
			Messages.getString("NET.35"),
			Messages.getString("NET.36"),
			Messages.getString("NET.37"),
			Messages.getString("NET.38"),
			Messages.getString("NET.39"),
			Messages.getString("NET.40"),
			Messages.getString("NET.41"),
			Messages.getString("NET.42"),
			Messages.getString("NET.43"),
			Messages.getString("NET.44"),
			Messages.getString("NET.45"),
			Messages.getString("NET.46"),
			Messages.getString("NET.47"),
			Messages.getString("NET.48"),
			Messages.getString("NET.49"),
			Messages.getString("NET.50"),
			Messages.getString("NET.51"),
			Messages.getString("NET.52"),
			Messages.getString("NET.53"),
			Messages.getString("NET.54"),
			Messages.getString("NET.55"),
			Messages.getString("NET.56"),
			Messages.getString("NET.57"),
			Messages.getString("NET.58"),
			Messages.getString("NET.59"),
			Messages.getString("NET.60"),
			Messages.getString("NET.61"),
			Messages.getString("NET.62"),
			Messages.getString("NET.63"),
			Messages.getString("NET.64"),
			Messages.getString("NET.65"),
			Messages.getString("NET.66"),
			Messages.getString("NET.67"),
			Messages.getString("NET.68"),
			Messages.getString("NET.69"),
			Messages.getString("NET.70"),
			Messages.getString("NET.71"),
			Messages.getString("NET.72"),
			Messages.getString("NET.73"),
			Messages.getString("NET.74"),
			Messages.getString("NET.75"),
			Messages.getString("NET.76"),
			Messages.getString("NET.77"),
			Messages.getString("NET.78"),
			Messages.getString("NET.79"),
			Messages.getString("NET.80"),
			Messages.getString("NET.81"),
			Messages.getString("NET.82"),
			Messages.getString("NET.83")
		},
		{
			Messages.getString("NET.84"),
			Messages.getString("NET.85"),
			Messages.getString("NET.86"),
			Messages.getString("NET.87"),
			Messages.getString("NET.88"),
			Messages.getString("NET.89"),
			Messages.getString("NET.90"),
			Messages.getString("NET.91"),
			Messages.getString("NET.92"),
			Messages.getString("NET.93"),
			Messages.getString("NET.94"),
			Messages.getString("NET.95"),
			Messages.getString("NET.96"),
			Messages.getString("NET.97"),
			Messages.getString("NET.98"),
			Messages.getString("NET.99"),
			Messages.getString("NET.100"),
			Messages.getString("NET.101"),
			Messages.getString("NET.102"),
			Messages.getString("NET.103"),
			Messages.getString("NET.104"),
			Messages.getString("NET.105"),
			Messages.getString("NET.106"),
			Messages.getString("NET.107"),
			Messages.getString("NET.108"),
			Messages.getString("NET.109"),
			Messages.getString("NET.110"),
			Messages.getString("NET.111"),
			Messages.getString("NET.112"),
			Messages.getString("NET.113")
		}
	};
	
	public static void sendMessage( String message, String description ) { }
	static void logMessage( String description, String details ) { }
	public static void trace( String details ) { }
	
	// Maps a kind code to a zero-based index; -1 if it has none.
	public static int mapResultCode( int resultCode )
	{
		// The mapping is not monotonic and skips one slot. For example, 23 gives 5 while 26 gives
		// 3, and no input yields 4, so the results are 0 to 3 and 5 to 22. Every case label has a
		// matching KIND_ constant (KIND_20 to KIND_29, KIND_36, KIND_41 to KIND_45, KIND_47,
		// KIND_49 to KIND_53). Other KIND_ values such as KIND_37, KIND_40 or KIND_46 fall through
		// to -1.
		switch( resultCode )
		{
			// Codes 20 to 22 keep their order as 0 to 2. Code 26 is slotted in at 3, ahead of 23
			// to 25, which take 5 to 7. Reordering these cases changes no result, but editing a
			// return value shifts what every caller indexes.
			case 20:
				return 0;
			case 21:
				return 1;
			case 22:
				return 2;
			case 23:
				return 5;
			case 24:
				return 6;
			case 25:
				return 7;
			case 26:
				return 3;
			case 27:
				return 8;
			case 28:
				return 9;
			case 29:
				return 10;
			// After 29 gives 10, the inputs 30 to 35 and 37 to 40 have no case. So 36 takes 11,
			// and the run resumes with 41 at 12.
			case 36:
				return 11;
			case 41:
				return 12;
			case 42:
				return 13;
			case 43:
				return 14;
			case 44:
				return 15;
			case 45:
				return 16;
			// Codes 46 and 48 are skipped, so 47 gives 17 and 49 continues at 18.
			case 47:
				return 17;
			case 49:
				return 18;
			case 50:
				return 19;
			case 51:
				return 20;
			case 52:
				return 21;
			case 53:
				return 22;
		}
		
		// Reached for every unlisted code, including all negative input and anything above 53. A
		// result used as an array index must be checked against -1 first, or the access throws
		// ArrayIndexOutOfBoundsException.
		return -1;
	}
	
	/**
	 * These int fields with literal initializers are compile-time constants, so javac copies their
	 * values into every class that reads them. Changing a value here takes effect elsewhere only
	 * after those classes are recompiled. Only CODE_60020 and CODE_80007 to CODE_80010 are public;
	 * the rest compile only inside this package.
	 */
	static final int CODE_MINUS_1 = -1;
	static final int CODE_0 = 0;
	static final int CODE_1 = 1;
	static final int CODE_10 = 10;
	static final int CODE_11 = 11;
	static final int CODE_12 = 12;
	static final int CODE_15 = 15;
	static final int CODE_16 = 16;
	/**
	 * CODE_20 to CODE_27 carry the same numbers as KIND_20 to KIND_27 and the mapResultCode case
	 * labels. A bare int therefore cannot tell which group it came from.
	 */
	static final int CODE_20 = 20;
	static final int CODE_21 = 21;
	static final int CODE_22 = 22;
	static final int CODE_23 = 23;
	static final int CODE_24 = 24;
	static final int CODE_25 = 25;
	static final int CODE_26 = 26;
	static final int CODE_27 = 27;
	static final int CODE_30 = 30;
	static final int CODE_31 = 31;
	static final int CODE_32 = 32;
	static final int CODE_33 = 33;
	static final int CODE_37 = 37;
	static final int CODE_38 = 38;
	static final int CODE_39 = 39;
	static final int CODE_40 = 40;
	static final int CODE_41 = 41;
	static final int CODE_42 = 42;
	static final int CODE_74 = 74;
	static final int CODE_75 = 75;
	static final int CODE_80 = 80;
	static final int CODE_81 = 81;
	static final int CODE_83 = 83;
	static final int CODE_84 = 84;
	static final int CODE_85 = 85;
	static final int CODE_90 = 90;
	static final int CODE_91 = 91;
	static final int CODE_92 = 92;
	static final int CODE_93 = 93;
	static final int CODE_94 = 94;
	static final int CODE_95 = 95;
	static final int CODE_96 = 96;
	static final int CODE_97 = 97;
	static final int CODE_98 = 98;
	static final int CODE_99 = 99;
	static final int CODE_100 = 100;
	static final int CODE_101 = 101;
	static final int CODE_102 = 102;
	static final int CODE_103 = 103;
	static final int CODE_110 = 110;
	static final int CODE_111 = 111;
	static final int CODE_112 = 112;
	static final int CODE_113 = 113;
	static final int CODE_120 = 120;
	/**
	 * The run from 43 to 64 is declared after CODE_120 rather than in numeric order. A search for
	 * an existing value must cover the whole block before a new constant reuses a number.
	 */
	static final int CODE_43 = 43;
	static final int CODE_44 = 44;
	static final int CODE_45 = 45;
	static final int CODE_46 = 46;
	static final int CODE_47 = 47;
	static final int CODE_48 = 48;
	static final int CODE_49 = 49;
	static final int CODE_50 = 50;
	static final int CODE_51 = 51;
	static final int CODE_52 = 52;
	static final int CODE_53 = 53;
	static final int CODE_54 = 54;
	static final int CODE_55 = 55;
	static final int CODE_56 = 56;
	static final int CODE_57 = 57;
	static final int CODE_58 = 58;
	static final int CODE_59 = 59;
	static final int CODE_60 = 60;
	static final int CODE_61 = 61;
	static final int CODE_62 = 62;
	static final int CODE_63 = 63;
	static final int CODE_64 = 64;
	static final int CODE_70 = 70;
	static final int CODE_71 = 71;
	static final int CODE_72 = 72;
	static final int CODE_73 = 73;
	static final int CODE_121 = 121;
	static final int CODE_122 = 122;
	static final int CODE_123 = 123;
	static final int CODE_124 = 124;
	static final int CODE_150 = 150;
	static final int CODE_151 = 151;
	static final int CODE_160 = 160;
	static final int CODE_161 = 161;
	static final int CODE_170 = 170;
	static final int CODE_171 = 171;
	static final int CODE_200 = 200;
	static final int CODE_201 = 201;
	static final int CODE_202 = 202;
	static final int CODE_203 = 203;
	static final int CODE_210 = 210;
	static final int CODE_211 = 211;
	static final int CODE_212 = 212;
	static final int CODE_213 = 213;
	static final int CODE_214 = 214;
	static final int CODE_215 = 215;
	static final int CODE_216 = 216;
	static final int CODE_217 = 217;
	static final int CODE_218 = 218;
	static final int CODE_219 = 219;
	static final int CODE_220 = 220;
	static final int CODE_221 = 221;
	static final int CODE_222 = 222;
	static final int CODE_223 = 223;
	static final int CODE_224 = 224;
	static final int CODE_225 = 225;
	static final int CODE_226 = 226;
	static final int CODE_227 = 227;
	static final int CODE_230 = 230;
	static final int CODE_231 = 231;
	static final int CODE_232 = 232;
	static final int CODE_233 = 233;
	static final int CODE_300 = 300;
	static final int CODE_301 = 301;
	/**
	 * CODE_500 equals BASE_500, and CODE_10000 below equals BASE_10000, so a switch that mixes
	 * these groups would not compile with both labels.
	 */
	static final int CODE_500 = 500;
	static final int CODE_601 = 601;
	static final int CODE_602 = 602;
	static final int CODE_603 = 603;
	static final int CODE_604 = 604;
	static final int CODE_605 = 605;
	static final int CODE_606 = 606;
	static final int CODE_607 = 607;
	static final int CODE_608 = 608;
	static final int CODE_700 = 700;
	static final int CODE_701 = 701;
	static final int CODE_702 = 702;
	static final int CODE_703 = 703;
	static final int CODE_704 = 704;
	static final int CODE_705 = 705;
	static final int CODE_706 = 706;
	static final int CODE_707 = 707;
	static final int CODE_710 = 710;
	static final int CODE_711 = 711;
	static final int CODE_712 = 712;
	static final int CODE_713 = 713;
	static final int CODE_714 = 714;
	static final int CODE_720 = 720;
	static final int CODE_730 = 730;
	static final int CODE_731 = 731;
	static final int CODE_732 = 732;
	static final int CODE_740 = 740;
	static final int CODE_741 = 741;
	static final int CODE_742 = 742;
	static final int CODE_743 = 743;
	static final int CODE_744 = 744;
	static final int CODE_745 = 745;
	static final int CODE_750 = 750;
	static final int CODE_751 = 751;
	/**
	 * The five-digit codes group in blocks (10000s, 50000s, 60000s, 70000s, 80000s) and are much
	 * larger than the three-digit ones above. Any code that range-checks these values must allow
	 * for both sizes.
	 */
	static final int CODE_10000 = 10000;
	static final int CODE_10001 = 10001;
	static final int CODE_10010 = 10010;
	static final int CODE_10011 = 10011;
	static final int CODE_50000 = 50000;
	static final int CODE_50010 = 50010;
	static final int CODE_60000 = 60000;
	static final int CODE_60010 = 60010;
	/**
	 * This constant and CODE_80007 to CODE_80010 are the only public CODE_ values. The rest are
	 * package-private and visible only inside com.obreto.ms.kr.network.
	 */
	public static final int CODE_60020 = 60020;
	static final int CODE_60030 = 60030;
	static final int CODE_60040 = 60040;
	static final int CODE_60050 = 60050;
	static final int CODE_60060 = 60060;
	static final int CODE_60070 = 60070;
	static final int CODE_60080 = 60080;
	static final int CODE_60090 = 60090;
	static final int CODE_60091 = 60091;
	static final int CODE_60100 = 60100;
	static final int CODE_70000 = 70000;
	static final int CODE_70100 = 70100;
	static final int CODE_80000 = 80000;
	static final int CODE_80001 = 80001;
	static final int CODE_80002 = 80002;
	static final int CODE_80003 = 80003;
	static final int CODE_80004 = 80004;
	static final int CODE_80005 = 80005;
	static final int CODE_80006 = 80006;
	/**
	 * Together with CODE_60020, these four are the only CODE_ values visible outside the package.
	 * Code outside the package that needs another one has to repeat the literal.
	 */
	public static final int CODE_80007 = 80007;
	public static final int CODE_80008 = 80008;
	public static final int CODE_80009 = 80009;
	public static final int CODE_80010 = 80010;
	/**
	 * RESULT_0 is the only non-negative RESULT_ value; every other RESULT_ constant below is
	 * negative. Zero is also the value of CODE_0, STATUS_0, KIND_0 and MODE_0.
	 */
	public static final int RESULT_0 = 0;
	
	/**
	 * The negative run has gaps (no -3, -7, -8, -10, -19 to -21 and more). Stepping through the
	 * range by arithmetic would hit numbers that have no constant.
	 */
	public static final int RESULT_MINUS_1 = -1;
	public static final int RESULT_MINUS_2 = -2;
	public static final int RESULT_MINUS_4 = -4;
	public static final int RESULT_MINUS_5 = -5;
	public static final int RESULT_MINUS_6 = -6;
	public static final int RESULT_MINUS_9 = -9;
	public static final int RESULT_MINUS_11 = -11;
	public static final int RESULT_MINUS_12 = -12;
	public static final int RESULT_MINUS_13 = -13;
	public static final int RESULT_MINUS_14 = -14;
	public static final int RESULT_MINUS_15 = -15;
	public static final int RESULT_MINUS_16 = -16;
	public static final int RESULT_MINUS_17 = -17;
	public static final int RESULT_MINUS_18 = -18;
	public static final int RESULT_MINUS_22 = -22;
	public static final int RESULT_MINUS_23 = -23;
	public static final int RESULT_MINUS_24 = -24;
	public static final int RESULT_MINUS_25 = -25;
	public static final int RESULT_MINUS_26 = -26;
	public static final int RESULT_MINUS_27 = -27;
	public static final int RESULT_MINUS_28 = -28;
	public static final int RESULT_MINUS_29 = -29;
	public static final int RESULT_MINUS_30 = -30;
	public static final int RESULT_MINUS_31 = -31;
	public static final int RESULT_MINUS_32 = -32;
	public static final int RESULT_MINUS_33 = -33;
	public static final int RESULT_MINUS_34 = -34;
	public static final int RESULT_MINUS_35 = -35;
	public static final int RESULT_MINUS_37 = -37;
	public static final int RESULT_MINUS_38 = -38;
	public static final int RESULT_MINUS_39 = -39;
	public static final int RESULT_MINUS_40 = -40;
	public static final int RESULT_MINUS_41 = -41;
	public static final int RESULT_MINUS_42 = -42;
	public static final int RESULT_MINUS_43 = -43;
	public static final int RESULT_MINUS_44 = -44;
	public static final int RESULT_MINUS_45 = -45;
	public static final int RESULT_MINUS_46 = -46;
	public static final int RESULT_MINUS_47 = -47;
	public static final int RESULT_MINUS_48 = -48;
	public static final int RESULT_MINUS_49 = -49;
	public static final int RESULT_MINUS_50 = -50;
	public static final int RESULT_MINUS_51 = -51;
	public static final int RESULT_MINUS_52 = -52;
	public static final int RESULT_MINUS_53 = -53;
	public static final int RESULT_MINUS_54 = -54;
	public static final int RESULT_MINUS_55 = -55;
	public static final int RESULT_MINUS_56 = -56;
	public static final int RESULT_MINUS_57 = -57;
	public static final int RESULT_MINUS_58 = -58;
	public static final int RESULT_MINUS_59 = -59;
	public static final int RESULT_MINUS_60 = -60;
	public static final int RESULT_MINUS_61 = -61;
	public static final int RESULT_MINUS_62 = -62;
	public static final int RESULT_MINUS_63 = -63;
	public static final int RESULT_MINUS_64 = -64;
	public static final int RESULT_MINUS_65 = -65;
	public static final int RESULT_MINUS_66 = -66;
	public static final int RESULT_MINUS_68 = -68;
	public static final int RESULT_MINUS_69 = -69;
	public static final int RESULT_MINUS_70 = -70;
    /**
     * Indentation changes from tabs to spaces from here to the end of the RESULT_ block. The
     * values still follow the same descending pattern with gaps.
     */
    public static final int RESULT_MINUS_72 = -72;
    public static final int RESULT_MINUS_73 = -73;
    public static final int RESULT_MINUS_74 = -74;
    public static final int RESULT_MINUS_75 = -75;
    public static final int RESULT_MINUS_76 = -76;
    public static final int RESULT_MINUS_77 = -77;
    public static final int RESULT_MINUS_78 = -78;
    public static final int RESULT_MINUS_79 = -79;
    public static final int RESULT_MINUS_80 = -80;
    public static final int RESULT_MINUS_82 = -82;
    public static final int RESULT_MINUS_83 = -83;
    public static final int RESULT_MINUS_84 = -84;
    public static final int RESULT_MINUS_85 = -85;
    public static final int RESULT_MINUS_86 = -86;
    public static final int RESULT_MINUS_87 = -87;
    public static final int RESULT_MINUS_91 = -91;
    public static final int RESULT_MINUS_92 = -92;
    public static final int RESULT_MINUS_93 = -93;
    public static final int RESULT_MINUS_94 = -94;
    public static final int RESULT_MINUS_95 = -95;
    public static final int RESULT_MINUS_96 = -96;
    public static final int RESULT_MINUS_97 = -97;
    public static final int RESULT_MINUS_101 = -101;
    public static final int RESULT_MINUS_104 = -104;
    public static final int RESULT_MINUS_106 = -106;
    public static final int RESULT_MINUS_111 = -111;
    public static final int RESULT_MINUS_112 = -112;
    public static final int RESULT_MINUS_113 = -113;
    public static final int RESULT_MINUS_114 = -114;
    public static final int RESULT_MINUS_116 = -116;
    public static final int RESULT_MINUS_117 = -117;
    public static final int RESULT_MINUS_118 = -118;
    public static final int RESULT_MINUS_121 = -121;
    public static final int RESULT_MINUS_123 = -123;
    public static final int RESULT_MINUS_124 = -124;
    public static final int RESULT_MINUS_125 = -125;
    public static final int RESULT_MINUS_126 = -126;
    public static final int RESULT_MINUS_127 = -127;
    public static final int RESULT_MINUS_128 = -128;
    public static final int RESULT_MINUS_129 = -129;
    public static final int RESULT_MINUS_130 = -130;
    public static final int RESULT_MINUS_131 = -131;
    public static final int RESULT_MINUS_132 = -132;
    public static final int RESULT_MINUS_133 = -133;
    public static final int RESULT_MINUS_134 = -134;
    public static final int RESULT_MINUS_135 = -135;
    public static final int RESULT_MINUS_136 = -136;
    public static final int RESULT_MINUS_137 = -137;
    public static final int RESULT_MINUS_138 = -138;
    public static final int RESULT_MINUS_139 = -139;
    public static final int RESULT_MINUS_140 = -140;
    public static final int RESULT_MINUS_141 = -141;
    public static final int RESULT_MINUS_142 = -142;
    public static final int RESULT_MINUS_143 = -143;
    public static final int RESULT_MINUS_144 = -144;
    public static final int RESULT_MINUS_145 = -145;
    public static final int RESULT_MINUS_146 = -146;
    public static final int RESULT_MINUS_147 = -147;
    public static final int RESULT_MINUS_148 = -148;
    public static final int RESULT_MINUS_149 = -149;
    public static final int RESULT_MINUS_150 = -150;
    public static final int RESULT_MINUS_152 = -152;
    public static final int RESULT_MINUS_154 = -154;
    public static final int RESULT_MINUS_158 = -158;
    public static final int RESULT_MINUS_161 = -161;
    public static final int RESULT_MINUS_162 = -162;
    public static final int RESULT_MINUS_164 = -164;
    public static final int RESULT_MINUS_166 = -166;
    public static final int RESULT_MINUS_167 = -167;
    /**
     * At -300, this value lies far below the rest of the group, whose next lowest is -167. A bound
     * such as "result >= -167" would exclude it.
     */
    public static final int RESULT_MINUS_300 = -300;
	
	/**
	 * Only STATUS_1 is public. STATUS_MINUS_1, STATUS_MINUS_2 and STATUS_MINUS_73 share values
	 * with RESULT_MINUS_1, RESULT_MINUS_2 and RESULT_MINUS_73, so comparisons by value treat them
	 * as the same.
	 */
	static final int STATUS_MINUS_1 = -1;
	static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1; 
	static final int STATUS_2 = 2;
	static final int STATUS_MINUS_2 = -2;
	static final int STATUS_MINUS_73 = -73;
	/**
	 * The bases step by 100 from 100 to 800, then continue at 1000, 1100, 1200 and 10000. 900 has
	 * no constant, so a loop adding 100 each step would not match this list.
	 */
	public static final int BASE_100 = 100;
	public static final int BASE_200 = 200;
	public static final int BASE_300 = 300;
	public static final int BASE_400 = 400;
	public static final int BASE_500 = 500;
	public static final int BASE_600 = 600;
	public static final int BASE_700 = 700;
	public static final int BASE_800 = 800;
	public static final int BASE_1000 = 1000;
	public static final int BASE_1100 = 1100;
	public static final int BASE_1200 = 1200;
	public static final int BASE_10000 = 10000;
	/**
	 * Only the KIND_ values that appear as case labels in mapResultCode map to an index. KIND_0 to
	 * KIND_11, KIND_15, KIND_17, KIND_37, KIND_39, KIND_40, KIND_46 and KIND_61 to KIND_69 all map
	 * to -1.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int KIND_11 = 11;
	public static final int KIND_15 = 15;
	public static final int KIND_17 = 17;
	public static final int KIND_20 = 20;
	public static final int KIND_21 = 21;
	public static final int KIND_22 = 22;
	public static final int KIND_23 = 23;
	public static final int KIND_24 = 24;
	public static final int KIND_25 = 25;
	public static final int KIND_26 = 26;
	public static final int KIND_27 = 27;
	public static final int KIND_28 = 28;
	public static final int KIND_29 = 29;
	public static final int KIND_36 = 36;
	public static final int KIND_37 = 37;
	public static final int KIND_39 = 39;
	public static final int KIND_40 = 40;
	public static final int KIND_41 = 41;
	public static final int KIND_42 = 42;
	public static final int KIND_43 = 43;
	public static final int KIND_44 = 44;
	public static final int KIND_45 = 45;
	public static final int KIND_46 = 46;
	public static final int KIND_47 = 47;
	public static final int KIND_49 = 49;
	public static final int KIND_50 = 50;
	public static final int KIND_51 = 51;
	public static final int KIND_52 = 52;
	public static final int KIND_53 = 53;
	public static final int KIND_61 = 61;
	public static final int KIND_62 = 62;
	public static final int KIND_63 = 63;
	public static final int KIND_64 = 64;
	public static final int KIND_66 = 66;
	public static final int KIND_67 = 67;
	public static final int KIND_68 = 68;
	public static final int KIND_69 = 69;
	/**
	 * MODE_0 to MODE_3 form a contiguous range from 0. OPTION_50 to OPTION_53 reuse the numbers of
	 * KIND_50 to KIND_53 and CODE_50 to CODE_53.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int OPTION_50 = 50;
	public static final int OPTION_51 = 51;
	public static final int OPTION_52 = 52;
	public static final int OPTION_53 = 53;
	
	//various constants
	public static final String TEXT_0 = Messages.getString("NET.0");
	/**
	 * Like TEXT_0, these are public and final, but they are filled by a method call during class
	 * initialization. They are not compile-time constants and are not copied into callers.
	 */
	public static final String TEXT_1 = Messages.getString("NET.1");
	public static final String TEXT_2 = Messages.getString("NET.2");
	public static final String TEXT_3 = Messages.getString("NET.3");
	/**
	 * Both start as null and are not derived from portFromConfig or hostUrl. Whatever reads them
	 * must cope with null until some code assigns them.
	 */
	public static String hostName;
	public static String portNumber;
	/**
	 * Integer.parseInt does not trim whitespace and accepts only an optional sign followed by
	 * decimal digits. If TEXT_0 is anything else, the NumberFormatException aborts class
	 * initialization with ExceptionInInitializerError, and later uses of the class fail with
	 * NoClassDefFoundError. selfId adds one to this value, so Integer.MAX_VALUE would wrap to
	 * Integer.MIN_VALUE.
	 */
	public static final int portFromConfig = Integer.parseInt(TEXT_0);
	/**
	 * The INTERVAL_ and LIMIT_ values are independent literals with mixed visibility. For example,
	 * INTERVAL_300000 is five times INTERVAL_60000, but changing one does not change the other.
	 */
	static final int INTERVAL_1000 = 1000;
	public static final int INTERVAL_10000 = 10000;
	public static final int INTERVAL_300000 = 300000;
	public static final int INTERVAL_60000 = 60000;
	static final int LIMIT_10 = 10;
	public static final int INTERVAL_5000 = 5000;
	public static final int INTERVAL_2000 = 2000;
	static final int LIMIT_1 = 1;
	/**
	 * TEXT_4, TEXT_5, TEXT_9 and TEXT_10 are not final, so any code in the package can reassign
	 * them after initialization. TEXT_6 to TEXT_8, TEXT_11 and TEXT_12 are fixed.
	 */
	static String TEXT_4 = Messages.getString("NET.4");
	static String TEXT_5 = Messages.getString("NET.5");
	static final String TEXT_6 = Messages.getString("NET.6");
	static final String TEXT_7 = Messages.getString("NET.7");
	static final String TEXT_8 = Messages.getString("NET.8");
	static String TEXT_9 = Messages.getString("NET.9");
	static String TEXT_10 = Messages.getString("NET.10");
	static final String TEXT_11 = Messages.getString("NET.11");
	static final String TEXT_12 = Messages.getString("NET.12");
	/**
	 * Both flags start false and are plain static fields, neither volatile nor guarded by a lock.
	 * A write on one thread is guaranteed visible to another only through the callers' own
	 * synchronization.
	 */
	public static boolean connected = false;
	public static boolean reconnecting = false;
	/**
	 * Address of the game server, which serves the API requests and the CDN files. It comes from
	 * the system property com.obreto.ms.server (for example http://127.0.0.1:8080/), which the
	 * start command and the tests point at the stand-in server on this machine.
	 */
	public static String hostUrl = System.getProperty("com.obreto.ms.server");
	/**
	 * The assignment copies the reference hostUrl holds at class initialization. If the system
	 * property is unset, both fields start as null. A later assignment to hostUrl leaves baseUrl
	 * unchanged, and the reverse is also true.
	 */
	public static String baseUrl = hostUrl;
	/**
	 * Starts as null and has no initializer. Code that reads it must handle null until something
	 * in the program assigns it.
	 */
	public static String fallbackHost;
	/** Platform code of the devices that take their pushes as APNs tokens (not this build's). */
	public static String selfId = String.valueOf(portFromConfig + 1);
}
