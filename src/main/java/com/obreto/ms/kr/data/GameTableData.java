/*
 * Holds the game's fixed balance numbers and display text as static constants and arrays, with no
 * methods, so callers read values by indexing the arrays directly. Most per-entry tables have nine
 * rows whose values repeat in groups of three, and the codes STATE_A through STATE_I cover the
 * same 0 to 8 range. Text tables keep one language per outer row, Korean at index 0 and English at
 * index 1, with matching inner indexes. The arrays are final only as references, so any code can
 * overwrite an element, and every reader then sees the changed value.
 */
package com.obreto.ms.kr.data;

public class GameTableData {
	
	/**
	 * Nine consecutive codes from 0 to 8. Every code after TYPE_C is the previous one plus one
	 * (TYPE_D is 3, STATE_E is 4, and so on up to STATE_I at 8), so inserting a constant in the
	 * chain shifts every later value. Only TYPE_C and TYPE_D are public; the others are
	 * package-visible.
	 */
	static final int STATE_A = 0;
	static final int STATE_B = 1;
	public static final int TYPE_C = 2;
	public static final int TYPE_D = TYPE_C+1;
	static final int STATE_E = TYPE_D+1;
	static final int STATE_F = STATE_E+1;
	static final int STATE_G = STATE_F+1;
	static final int STATE_H = STATE_G+1;
	static final int STATE_I = STATE_H+1;
	
	public static final int MAX_LEVEL = 10;
	public static final int MAX_SLOTS = 5;
	public static final int MAX_POINTS = 420;
	/**
	 * Derived from MAX_SLOTS, so it is 5 + 1 = 6 and follows any change to the slot count.
	 */
	public static final int MAX_UPGRADES = MAX_SLOTS+1;
	public static final int MAX_WAVES = 8;
	public static final int MAX_UNITS = 40;
	
	/**
	 * Both language rows hold 46 lines in the same order, so the same index picks matching Korean
	 * and English lines. The "$n" inside some strings is plain text to Java, not an escape
	 * sequence, so whatever draws these strings has to handle it.
	 */
	public static final String dialogues[][] = 	{
														{
															"저거뭐야 무서워...",
															"저런거 본적있어?",
															"와 크다!! 대박!!",
															"괴물첨봄..",
															"부대를 지키자!",
															"냄새나게 생겼다...",
															"저게 그 괴물인가?",
															"대박커!",
															"저건 너무하잖아!!",
															"누구 닮았는데?",
															"여기가 어디라고!",
															"헐!!!!", 
															"ㄷㄷㄷ",
															"덜덜!",
															"엄청크네..",
															"무섭다..",
															"그래봐야 괴물..", 
															"밀지마!!",
															"하...",
															"저건뭐야!!",
															"헉?",
															"음...",
															".....",
															"!!!!!!",
															"저게 말이돼?",
															"그냥잡자..",
															"ㅠ ㅠ",
															"ㅡ ㅡ",
															"허걱!!",
															"덤벼라 괴물아!",
															"사수하라!!",
															"아 똥마려...",
															"집에 가고싶다..",
															"엄마 보고싶다..",
															"켁!!!",
															"뭐하자는 거야?!",
															"장난하는 거지?",
															"몰래카메라임?",
															"저건 또 뭐냐?",
															"내 앞으로 숨어라!",
															"그냥 도망갈까?",
															"텨텨텨!",
															"잡아서 팔까?",
															"스킬은 챙겨왔니?",
															"극딜을 보여주마!",
															"빼에에엑",
														},
														{
															"What?",
															"Sigh..",
															"Wow, that's so$nhuge! Awesome!",
															"I've never seen$na monster..",
															"Let's defend$nour platoon!",
															"That looks$nstinky though",
															"Is that the$nmonster?",
															"Wow, that’s$nso huge!",
															"Wait, that’s$ntoo much!",
															"Well..",
															"How dare you!",
															"Oh my gosh!",
															"Wow",
															"Scary!",
															"So huge..",
															"Scary..",
															"It's okay. That’s$njust a monster..",
															"Don’t push me!!",
															"Sigh..",
															"What’s that?!",
															"What?",
															"Well...",
															".....",
															"!!!!!!",
															"Do you think$nthat makes sense",
															"Let’s just catch it..",
															"T^T",
															"-_-",
															"Oh, man!",
															"Come on, you$nmonster!",
															"Defend the base!",
															"I wanna use$nthe toilet..",
															"I wanna go$nhome..",
															"I miss my mom..",
															"Oops!!!",
															"What are you$ntrying to do?!",
															"You’re kidding,$nright?",
															"Is it a prank cam?",
															"What’s that?",
															"Hide in front$nof me!",
															"Shall we just$nrun away?",
															"Let’s run!",
															"Shall we catch$nthat and sell?",
															"Did you bring$nthe skill?",
															"Scary!",
															"Beeep",
														}
													};
	/**
	 * Nine blocks of nine {low, high} pairs. The blocks repeat with a period of three: blocks 0, 3
	 * and 6 are equal, as are 1, 4, 7 and 2, 5, 8. Consecutive ranges skip one number (0–38, then
	 * 40–79). Pairs 2 and 3 are single values (434–434), and pair 8 is {0,0} in two of the three
	 * patterns.
	 */
	public static final int levelRanges[][][] = {
		{
			{ 0, 38 },
			{40, 79 },
			{434, 434 },
			{435,435},
			{81, 124 },
			{126, 207 },
			{209, 297 },
			{299,432},
			{0,0},
		},
		{
			{ 0, 38 },
			{40, 74 },
			{537, 537 },
			{538,538},
			{76, 125 },
			{127, 229 },
			{231, 430},
			{432, 535},
			{0,0},
		},
		{
			{ 0, 58 },
			{60, 133 },
			{570, 570 },
			{571,571},
			{135, 183 },
			{185, 263 },
			{265, 378},
			{380, 493},
			{495, 569},
		},
		{
		  { 0, 38 },
		  {40, 79 },
		  {434, 434 },
		  {435,435},
		  {81, 124 },
		  {126, 207 },
		  {209, 297},
		  {299, 432},
		  {0,0},
		},
		{
			{ 0, 38 },
			{40, 74 },
			{537, 537 },
			{538,538},
			{76, 125 },
			{127, 229 },
			{231, 430},
			{432, 535},
			{0,0},
		},
		{
			{ 0, 58 },
			{60, 133 },
			{570, 570 },
			{571,571},
			{135, 183 },
			{185, 263 },
			{265, 378},
			{380, 493},
			{495, 569},
		},
		{
			{ 0, 38 },
			{40, 79 },
			{434, 434 },
			{435,435},
			{81, 124 },
			{126, 207 },
			{209, 297},
			{299, 432},
			{0,0},
		},
		{
			{ 0, 38 },
			{40, 74 },
			{537, 537 },
			{538,538},
			{76, 125 },
			{127, 229 },
			{231, 430},
			{432, 535},
			{0,0},
		},
		{
			{ 0, 58 },
			{60, 133 },
			{570, 570 },
			{571,571},
			{135, 183 },
			{185, 263 },
			{265, 378},
			{380, 493},
			{495, 569},
		},
	};

	/**
	 * The Korean row has nine names, matching the nine-row tables below, while the English row has
	 * three entries.
	 */
	public static final String names[][] = { 
											{ 
												"아가리버",	"버거스파이더", "삼룡이",	"아재리버", "핫스파이시", "용용이", "할배리버", "퍼플스파이더", "깡룡이"
											}, 
											{ 
												"Agariver",		"Burger Spider", "Samryong" 
											}
										};
	/**
	 * 46 strictly increasing costs. The step widens as the index rises: 100 up to 2250, then 150,
	 * 200, 300, 400 and finally 500 (10700 to 11200).
	 */
	public static final int upgradeCosts[] = {
		750, 850, 950, 1050, 1150, 1250, 1350, 1450, 1550, 
		1650, 1750,1850, 1950, 2050, 2150, 2250, 2400, 2600, 2800, 3000, 
		3200, 3400, 3600, 3800, 4000, 4200, 4400, 4600, 4800, 5000, 
		5200, 5500, 5800, 6100, 6400, 6700, 7100, 7500, 7900, 8300, 
		8700, 9200, 9700, 10200, 10700, 11200 };
	
	/**
	 * 45 increasing costs, one fewer than upgradeCosts. The largest value, 870,000,000, fits in an
	 * int, but the sum of three such values passes Integer.MAX_VALUE (2,147,483,647), so totals
	 * need a long.
	 */
	public static final int evolveCosts[] = { 
			3000000, 5000000, 7000000, 9000000, 11000000, 13000000, 15000000, 17000000, 19000000,
			21000000, 23000000, 25000000, 27000000, 29000000, 
			31000000, 55000000, 65000000, 75000000, 85000000, 95000000, 
			110000000, 125000000, 140000000, 155000000, 170000000, 190000000, 210000000, 230000000, 250000000, 
			270000000, 300000000, 330000000, 360000000, 390000000, 420000000, 460000000, 500000000, 540000000, 
			580000000, 620000000, 670000000, 720000000, 770000000, 820000000, 870000000 };

	/**
	 * Nine values repeating 180, 80, 20, following the same period-three layout as the other
	 * nine-row tables.
	 */
	public static final int cooldowns[] = {
		180, 80, 20, 180, 80, 20, 180, 80, 20
	};
	
	/**
	 * Nine blocks of four rows of three floats, repeating every three blocks. In blocks 0, 1, 3,
	 * 4, 6 and 7 the fourth row is 1,000,000,000, 1,000,000,000, 0; that value is exactly
	 * representable as a float. Blocks 2, 5 and 8 have ordinary values in their fourth row.
	 */
	public static final float towerStats[][][] = { 
											{
												{ 7500, 600, 350 },
												{ 15000, 840, 470 },
												{ 30000, 1020, 500 },
												{ 1000000000, 1000000000, 0 },
											},
											{
												{ 10000, 720, 700 },
												{ 40000, 1080, 700 },
												{ 25000, 900, 270 },
												{ 1000000000, 1000000000, 0 },
											},
											{ 
												{ 10000, 660, 270 },
												{ 30000, 900, 650 },
												{ 15000, 1080, 600 },
												{ 50000, 1200, 600 },
											},
											{
												{ 7500, 600, 350 },
												{ 15000, 840, 470 },
												{ 30000, 1020, 500 },
												{ 1000000000, 1000000000, 0 },
											},
											{
												{ 10000, 720, 700 },
												{ 40000, 1080, 700 },
												{ 25000, 900, 270 },
												{ 1000000000, 1000000000, 0 },
											},
											{ 
												{ 10000, 660, 270 },
												{ 30000, 900, 650 },
												{ 15000, 1080, 600 },
												{ 50000, 1200, 600 },
											},
											{
												{ 7500, 600, 350 },
												{ 15000, 840, 470 },
												{ 30000, 1020, 500 },
												{ 1000000000, 1000000000, 0 },
											},
											{
												{ 10000, 720, 700 },
												{ 40000, 1080, 700 },
												{ 25000, 900, 270 },
												{ 1000000000, 1000000000, 0 },
											},
											{ 
												{ 10000, 660, 270 },
												{ 30000, 900, 650 },
												{ 15000, 1080, 600 },
												{ 50000, 1200, 600 },
											},
										};
	
	/**
	 * Nine rows of five values, repeating every three rows. In the first two patterns the fifth
	 * column is 0; only the third pattern fills all five columns.
	 */
	static final float skillValues[][] = { 
		{300, 600, 500, 1200, 0 }, 
		{250, 1200, 750, 400, 0}, 
		{250, 320,780,730, 680}, 
		
		{300, 600, 500, 1200, 0 }, 
		{250, 1200, 750, 400, 0}, 
		{250, 320,780,730, 680}, 
		
		{300, 600, 500, 1200, 0 }, 
		{250, 1200, 750, 400, 0}, 
		{250, 320,780,730, 680}, 
	
		   };
	/**
	 * Repeats 0.5, 0.7, 0.7. Note that 0.7f is not exact in binary floating point, so results
	 * computed from it can carry small rounding error.
	 */
	static final float damageMultipliers[] = {
		0.5f, 0.7f, 0.7f,
		0.5f, 0.7f, 0.7f,
		0.5f, 0.7f, 0.7f,
	};
	
	/**
	 * All nine entries are 2.
	 */
	static final int rangeLimits[] = {
		2,2,2,
		2,2,2,
		2,2,2,
	};
	/**
	 * Nine increasing costs that rise by 15 each step, except the step from 85 to 95, which is 10.
	 */
	public static final int unlockCosts[] = {  10, 25 , 40, 55, 70, 85, 95, 110, 125 };
	/**
	 * Repeats .4, .5, .4 across the nine entries.
	 */
	public static final float rates[] = { .4f, .5f, .4f, .4f, .5f, .4f, .4f, .5f, .4f, };

	/**
	 * Nine rows of five: entry [r][c] equals 20000 + 10000*r + 2000*c. For example, [2][3] = 20000
	 * + 20000 + 6000 = 46000.
	 */
	public static final int prices[][] = 
	{
		{20000, 22000, 24000, 26000, 28000},
		{30000, 32000, 34000, 36000, 38000},
		{40000, 42000, 44000, 46000, 48000},
		{50000, 52000, 54000, 56000, 58000},
		{60000, 62000, 64000, 66000, 68000},
		{70000, 72000, 74000, 76000, 78000},
		{80000, 82000, 84000, 86000, 88000},
		{90000, 92000, 94000, 96000, 98000},
		{100000, 102000, 104000, 106000, 108000},
	};
	
	/**
	 * Each entry is exactly 15% of the matching prices entry, that is 3000 + 1500*r + 300*c. For
	 * example, [8][4] = 108000 * 3 / 20 = 16200, so changing one table without the other breaks
	 * the ratio.
	 */
	public static final int repairCosts[][] = 
	{
		{3000, 3300, 3600, 3900, 4200},
		{4500, 4800, 5100, 5400, 5700},
		{6000, 6300, 6600, 6900, 7200},
		{7500, 7800, 8100, 8400, 8700},
		{9000, 9300, 9600, 9900, 10200},
		{10500, 10800, 11100, 11400, 11700},
		{12000, 12300, 12600, 12900, 13200},
		{13500, 13800, 14100, 14400, 14700},
		{15000, 15300, 15600, 15900, 16200},
	};
	
	/**
	 * Not a clean period-three pattern: the first group is 30, 25, 20, while the second and third
	 * groups end in 10.
	 */
	public static final int cooldownSeconds[] = {		30, 25, 20,			30, 25, 10,		30, 25, 10 };
	
	/**
	 * 50 rows of three values, with the third column rising by 100 per row up to 3000 and by 300
	 * per row after that. In all but one row the first two columns are equal.
	 */
	public static final int waveRewards[][] = {
		{ 3000, 3000, 100 },
		{ 6000, 6000, 200 },
		{ 9000, 9000, 300 },
		{ 12000, 12000, 400 },
		{ 18000, 18000, 500 },
		{ 24000, 24000, 600 },
		{ 30000, 30000, 700 },
		{ 36000, 36000, 800 },
		{ 42000, 42000, 900 },
		
		{ 52000, 52000, 1000 },
		{ 61000, 61000, 1100 },
		{ 70000, 70000, 1200 },
		{ 79000, 79000, 1300 },
		{ 88000, 88000, 1400 },
		{ 100000, 100000, 1500 },
		{ 112000, 112000, 1600 },
		{ 124000, 124000, 1700 },
		{ 136000, 136000, 1800 },

		{ 148000,148000, 1900 },
		{ 163000, 163000, 2000 },
		{ 178000, 178000, 2100 },
		{ 193000, 193000, 2200 },
		{ 208000, 208000, 2300 },
		{ 223000, 223000, 2400 },
		{ 241000, 241000, 2500 },
		{ 259000, 259000, 2600 },
		{ 277000, 277000, 2700 },
		
		{ 295000, 295000, 2800 },
		{ 313000, 313000, 2900 },
		{ 335000, 334000, 3000 },
		{ 357000, 357000, 3300 },
		{ 379000, 379000, 3600 },
		{ 401000, 401000, 3900 },
		{ 423000, 423000, 4200 },
		{ 449000, 449000, 4500 },
		{ 475000, 475000, 4800 },
		
		{ 501000, 501000, 5100 },
		{ 527000, 527000, 5400 },
		{ 553000, 553000, 5700 },
		{ 583000, 583000, 6000 },
		{ 613000, 613000, 6300 },
		{ 643000, 643000, 6600 },
		{ 673000, 673000, 6900 },
		{ 703000, 703000, 7200 },
		{ 737000, 737000, 7500 },
		
		{ 771000, 771000, 7800 },
		{ 805000, 805000, 8100 },
		{ 839000, 839000, 8400 },
		{ 873000, 873000, 8700 },
		{ 911000, 911000, 9000 },
	};


	/**
	 * One row per language, with three names each in the same order as skillDescriptions.
	 */
	public static final String[][] skillNames = {
		{"쎄져라", "막아줘", "날벼락"},
		{"Get Stronger", "Block", "Thunderbolt"},
	};
	
	/**
	 * Tokens beginning with "$" ($09, $12, $n) are literal characters in the strings; Java does
	 * not interpret them, so the drawing code must parse them.
	 */
	public static final String[][] skillDescriptions = 
	{
		{"아군의 공격력이 $09스킬초$12간$n 스탯% 상승합니다.", "적의 공격을 $09스킬초$12동안$n 방어 합니다.", "거대외계인에게 $09스킬의$n 데미지$12를 입힙니다." },
		{"Friendly AP $09스탯% $12will be $nincreased by 스킬 for seconds.", "Defends the enemy attack $nwill by $09스킬 $12for seconds.", "Deals damage $09스킬$12$n to giant alien." },
		
	};	
	
	/**
	 * 50 rows of five floats, and each column follows a formula in the row index i. Column 0 is 30
	 * + 2i. Column 1 is 5 + i/5 with integer division. Column 2 is 1.0 + 0.2i. Column 3 is 6000 +
	 * 1000i through i = 29, then rises by 3000 per row. Column 4 is 3000 − 90i through i = 32
	 * (which gives 120), holds 60 for the next two rows, then stays at 1.0 from i = 35 onward.
	 */
	public static final float[][] levelStats = {
		{ 30.f, 5.f, 1.0f, 6000.0f, 3000.0f},
		{ 32.f, 5.f, 1.2f, 7000.0f, 2910.0f},
		{ 34.f, 5.f, 1.4f, 8000.0f, 2820.0f},
		{ 36.f, 5.f, 1.6f, 9000.0f, 2730.0f},
		{ 38.f, 5.f, 1.8f, 10000.0f, 2640.0f},

		{ 40.f, 6.f, 2.0f, 11000.0f, 2550.0f},
		{ 42.f, 6.f, 2.2f, 12000.0f, 2460.0f},
		{ 44.f, 6.f, 2.4f, 13000.0f, 2370.0f},
		{ 46.f, 6.f, 2.6f, 14000.0f, 2280.0f},
		{ 48.f, 6.f, 2.8f, 15000.0f, 2190.0f},
		
		{ 50.f, 7.f, 3.0f, 16000.0f, 2100.0f},
		{ 52.f, 7.f, 3.2f, 17000.0f, 2010.0f},
		{ 54.f, 7.f, 3.4f, 18000.0f, 1920.0f},
		{ 56.f, 7.f, 3.6f, 19000.0f, 1830.0f},
		{ 58.f, 7.f, 3.8f, 20000.0f, 1740.0f},
		
		{ 60.f, 8.f, 4.0f, 21000.0f, 1650.0f},
		{ 62.f, 8.f, 4.2f, 22000.0f, 1560.0f},
		{ 64.f, 8.f, 4.4f, 23000.0f, 1470.0f},
		{ 66.f, 8.f, 4.6f, 24000.0f, 1380.0f},
		{ 68.f, 8.f, 4.8f, 25000.0f, 1290.0f},
		
		{ 70.f, 9.f, 5.0f, 26000.0f, 1200.0f},
		{ 72.f, 9.f, 5.2f, 27000.0f, 1110.0f},
		{ 74.f, 9.f, 5.4f, 28000.0f, 1020.0f},
		{ 76.f, 9.f, 5.6f, 29000.0f, 930.0f},
		{ 78.f, 9.f, 5.8f, 30000.0f, 840.0f},

		{ 80.f, 10.f, 6.0f, 31000.0f, 750.0f},
		{ 82.f, 10.f, 6.2f, 32000.0f, 660.0f},
		{ 84.f, 10.f, 6.4f, 33000.0f, 570.0f},
		{ 86.f, 10.f, 6.6f, 34000.0f, 480.0f},
		{ 88.f, 10.f, 6.8f, 35000.0f, 390.0f},
		
		{ 90.f, 11.f, 7.0f, 38000.0f, 300.0f},
		{ 92.f, 11.f, 7.2f, 41000.0f, 210.0f},
		{ 94.f, 11.f, 7.4f, 44000.0f, 120.0f},
		{ 96.f, 11.f, 7.6f, 47000.0f, 60.0f},
		{ 98.f, 11.f, 7.8f, 50000.0f, 60.0f},

		{ 100.f, 12.f, 8.0f, 53000.0f, 1.0f},
		{ 102.f, 12.f, 8.2f, 56000.0f, 1.0f},
		{ 104.f, 12.f, 8.4f, 59000.0f, 1.0f},
		{ 106.f, 12.f, 8.6f, 62000.0f, 1.0f},
		{ 108.f, 12.f, 8.8f, 65000.0f, 1.0f},
		
		{ 110.f, 13.f, 9.0f, 68000.0f, 1.0f},
		{ 112.f, 13.f, 9.2f, 71000.0f, 1.0f},
		{ 114.f, 13.f, 9.4f, 74000.0f, 1.0f},
		{ 116.f, 13.f, 9.6f, 77000.0f, 1.0f},
		{ 118.f, 13.f, 9.8f, 80000.0f, 1.0f},

		{ 120.f, 14.f, 10.0f, 83000.0f, 1.0f},
		{ 122.f, 14.f, 10.2f, 86000.0f, 1.0f},
		{ 124.f, 14.f, 10.4f, 89000.0f, 1.0f},
		{ 126.f, 14.f, 10.6f, 92000.0f, 1.0f},
		{ 128.f, 14.f, 10.8f, 95000.0f, 1.0f},
	};
}
