/*
 * Holds static tables of strings and integers and nothing else, apart from a few accessors. Every
 * string comes from one MessageLookup.lookup call per key, from PRICE.0 to PRICE.316, and the keys
 * are numbered in declaration order. All fields are set up in textual order when the class is
 * first initialized, so each string is fetched once then and kept. Later reads never call the
 * lookup again. The only code is a private two-row table read through getEntry and getColumnCount,
 * which link and linkCount forward to.
 */
package com.obreto.ms.kr.ui;

/**
 * Every member is static, so callers read the tables directly through the class name and never
 * need an instance.
 */
public class PriceTables {
    /**
     * Public and not final, so any class can reassign this limit at run time, and every reader
     * sees the new value.
     */
    public static int maxItems = 100;

    /**
     * Three rows of nine looked-up strings, PRICE.0 to PRICE.26, nine keys per row. A lookup that
     * throws here makes class initialization fail with ExceptionInInitializerError, so none of the
     * tables can be used.
     */
    public static String[][] categoryTitles = {
        { MessageLookup.lookup("PRICE.0"), MessageLookup.lookup("PRICE.1"), MessageLookup.lookup("PRICE.2"), MessageLookup.lookup("PRICE.3"), MessageLookup.lookup("PRICE.4"), MessageLookup.lookup("PRICE.5"), MessageLookup.lookup("PRICE.6"), MessageLookup.lookup("PRICE.7"), MessageLookup.lookup("PRICE.8") },
        { MessageLookup.lookup("PRICE.9"), MessageLookup.lookup("PRICE.10"), MessageLookup.lookup("PRICE.11"), MessageLookup.lookup("PRICE.12"), MessageLookup.lookup("PRICE.13"), MessageLookup.lookup("PRICE.14"), MessageLookup.lookup("PRICE.15"), MessageLookup.lookup("PRICE.16"), MessageLookup.lookup("PRICE.17") },
        { MessageLookup.lookup("PRICE.18"), MessageLookup.lookup("PRICE.19"), MessageLookup.lookup("PRICE.20"), MessageLookup.lookup("PRICE.21"), MessageLookup.lookup("PRICE.22"), MessageLookup.lookup("PRICE.23"), MessageLookup.lookup("PRICE.24"), MessageLookup.lookup("PRICE.25"), MessageLookup.lookup("PRICE.26") }
    };
    /**
     * Three rows of six strings, keys PRICE.27 to PRICE.44, continuing the numbering from
     * categoryTitles.
     */
    public static String[][] regionTitles = {
        { MessageLookup.lookup("PRICE.27"), MessageLookup.lookup("PRICE.28"), MessageLookup.lookup("PRICE.29"), MessageLookup.lookup("PRICE.30"), MessageLookup.lookup("PRICE.31"), MessageLookup.lookup("PRICE.32") },
        { MessageLookup.lookup("PRICE.33"), MessageLookup.lookup("PRICE.34"), MessageLookup.lookup("PRICE.35"), MessageLookup.lookup("PRICE.36"), MessageLookup.lookup("PRICE.37"), MessageLookup.lookup("PRICE.38") },
        { MessageLookup.lookup("PRICE.39"), MessageLookup.lookup("PRICE.40"), MessageLookup.lookup("PRICE.41"), MessageLookup.lookup("PRICE.42"), MessageLookup.lookup("PRICE.43"), MessageLookup.lookup("PRICE.44") }
    };

    /**
     * Six strings, PRICE.45 to PRICE.50, in one flat array rather than rows.
     */
    public static String[] planNames = {
        MessageLookup.lookup("PRICE.45"), MessageLookup.lookup("PRICE.46"), MessageLookup.lookup("PRICE.47"),
        MessageLookup.lookup("PRICE.48"), MessageLookup.lookup("PRICE.49"), MessageLookup.lookup("PRICE.50")
    };

    /**
     * A three-by-three grid of strings, keys PRICE.51 to PRICE.59.
     */
    public static String[][] speedLabels = {
        { MessageLookup.lookup("PRICE.51"), MessageLookup.lookup("PRICE.52"), MessageLookup.lookup("PRICE.53") },
        { MessageLookup.lookup("PRICE.54"), MessageLookup.lookup("PRICE.55"), MessageLookup.lookup("PRICE.56") },
        { MessageLookup.lookup("PRICE.57"), MessageLookup.lookup("PRICE.58"), MessageLookup.lookup("PRICE.59") }
    };
    /**
     * Three rows of four strings, keys PRICE.60 to PRICE.71.
     */
    public static String[][] codeTable = {
        { MessageLookup.lookup("PRICE.60"), MessageLookup.lookup("PRICE.61"), MessageLookup.lookup("PRICE.62"), MessageLookup.lookup("PRICE.63") },
        { MessageLookup.lookup("PRICE.64"), MessageLookup.lookup("PRICE.65"), MessageLookup.lookup("PRICE.66"), MessageLookup.lookup("PRICE.67") },
        { MessageLookup.lookup("PRICE.68"), MessageLookup.lookup("PRICE.69"), MessageLookup.lookup("PRICE.70"), MessageLookup.lookup("PRICE.71") }
    };
    /**
     * A three-by-three grid, keys PRICE.72 to PRICE.80, the same shape as speedLabels.
     */
    public static String[][] sizeLabels = {
        { MessageLookup.lookup("PRICE.72"), MessageLookup.lookup("PRICE.73"), MessageLookup.lookup("PRICE.74") },
        { MessageLookup.lookup("PRICE.75"), MessageLookup.lookup("PRICE.76"), MessageLookup.lookup("PRICE.77") },
        { MessageLookup.lookup("PRICE.78"), MessageLookup.lookup("PRICE.79"), MessageLookup.lookup("PRICE.80") }
    };
    /**
     * Three strings, PRICE.81 to PRICE.83.
     */
    public static String[] colorNames = { MessageLookup.lookup("PRICE.81"), MessageLookup.lookup("PRICE.82"), MessageLookup.lookup("PRICE.83") };
    /**
     * Three strings, PRICE.84 to PRICE.86.
     */
    public static String[] modelNames = { MessageLookup.lookup("PRICE.84"), MessageLookup.lookup("PRICE.85"), MessageLookup.lookup("PRICE.86") };

    /**
     * A single string rather than an array. It is fixed at class initialization like the rest and
     * is not looked up again.
     */
    public static String footerText = MessageLookup.lookup("PRICE.87");

    /**
     * From here through materialLabels, each array holds three consecutive keys, PRICE.88 to
     * PRICE.111.
     */
    public static String[] statusLabels = { MessageLookup.lookup("PRICE.88"), MessageLookup.lookup("PRICE.89"), MessageLookup.lookup("PRICE.90") };
    public static String[] unitLabels = { MessageLookup.lookup("PRICE.91"), MessageLookup.lookup("PRICE.92"), MessageLookup.lookup("PRICE.93") };
    public static String[] typeLabels = { MessageLookup.lookup("PRICE.94"), MessageLookup.lookup("PRICE.95"), MessageLookup.lookup("PRICE.96") };
    public static String[] lengthLabels = { MessageLookup.lookup("PRICE.97"), MessageLookup.lookup("PRICE.98"), MessageLookup.lookup("PRICE.99") };
    public static String[] widthLabels = { MessageLookup.lookup("PRICE.100"), MessageLookup.lookup("PRICE.101"), MessageLookup.lookup("PRICE.102") };
    public static String[] depthLabels = { MessageLookup.lookup("PRICE.103"), MessageLookup.lookup("PRICE.104"), MessageLookup.lookup("PRICE.105") };
    public static String[] weightLabels = { MessageLookup.lookup("PRICE.106"), MessageLookup.lookup("PRICE.107"), MessageLookup.lookup("PRICE.108") };
    public static String[] materialLabels = { MessageLookup.lookup("PRICE.109"), MessageLookup.lookup("PRICE.110"), MessageLookup.lookup("PRICE.111") };
    /**
     * Two rows of four strings, keys PRICE.112 to PRICE.119.
     */
    public static String[][] optionLabels = {
        { MessageLookup.lookup("PRICE.112"), MessageLookup.lookup("PRICE.113"), MessageLookup.lookup("PRICE.114"), MessageLookup.lookup("PRICE.115") },
        { MessageLookup.lookup("PRICE.116"), MessageLookup.lookup("PRICE.117"), MessageLookup.lookup("PRICE.118"), MessageLookup.lookup("PRICE.119") }
    };
    /**
     * Three strings, PRICE.120 to PRICE.122.
     */
    public static String[] finishLabels = { MessageLookup.lookup("PRICE.120"), MessageLookup.lookup("PRICE.121"), MessageLookup.lookup("PRICE.122") };
    /**
     * Two rows of five strings, keys PRICE.123 to PRICE.132.
     */
    public static String[][] packageLabels = {
        { MessageLookup.lookup("PRICE.123"), MessageLookup.lookup("PRICE.124"), MessageLookup.lookup("PRICE.125"), MessageLookup.lookup("PRICE.126"), MessageLookup.lookup("PRICE.127") },
        { MessageLookup.lookup("PRICE.128"), MessageLookup.lookup("PRICE.129"), MessageLookup.lookup("PRICE.130"), MessageLookup.lookup("PRICE.131"), MessageLookup.lookup("PRICE.132") }
    };

    /**
     * Three rows of four strings, keys PRICE.133 to PRICE.144.
     */
    public static String[][] surchargeTable = {
        { MessageLookup.lookup("PRICE.133"), MessageLookup.lookup("PRICE.134"), MessageLookup.lookup("PRICE.135"), MessageLookup.lookup("PRICE.136") },
        { MessageLookup.lookup("PRICE.137"), MessageLookup.lookup("PRICE.138"), MessageLookup.lookup("PRICE.139"), MessageLookup.lookup("PRICE.140") },
        { MessageLookup.lookup("PRICE.141"), MessageLookup.lookup("PRICE.142"), MessageLookup.lookup("PRICE.143"), MessageLookup.lookup("PRICE.144") }
    };

    /**
     * Mutable and not final. The second value, 600, is exactly half the first, 1200.
     */
    public static int[] baseRates = { 1200, 600 };

    /**
     * Sorted in descending order: 3000, 1000, 300, 100, 50. Final fixes only the array reference,
     * so code can still overwrite single elements.
     */
    public static final int[] thresholds = { 3000, 1000, 300, 100, 50 };
    /**
     * Ascending values. They are the same as the last four entries of priceSteps, so changing one
     * array without the other makes them disagree.
     */
    public static final int[] tierLimits = { 11000, 33000, 55000, 110000 };
    /**
     * Four looked-up strings, PRICE.145 to PRICE.148. This is as many entries as tierLimits has.
     */
    public static final String[] currencyCodes = {
        MessageLookup.lookup("PRICE.145"), MessageLookup.lookup("PRICE.146"), MessageLookup.lookup("PRICE.147"), MessageLookup.lookup("PRICE.148")
    };
    /**
     * Six ascending values from 3300 to 110000. It has as many entries as taxLabels.
     */
    public static final int[] priceSteps = { 3300, 5500, 11000, 33000, 55000, 110000 };
    /**
     * Six strings, PRICE.149 to PRICE.154, matching the length of priceSteps.
     */
    public static final String[] taxLabels = {
        MessageLookup.lookup("PRICE.149"), MessageLookup.lookup("PRICE.150"), MessageLookup.lookup("PRICE.151"), MessageLookup.lookup("PRICE.152"),
        MessageLookup.lookup("PRICE.153"), MessageLookup.lookup("PRICE.154")
    };

    /**
     * Each row is a pair. The first value rises from 10000 to 1500000 and the second from 50 to
     * 5000.
     */
    public static final int[][] discountTable = {
        { 10000, 50 }, { 22000, 100 }, { 120000, 500 }, { 260000, 1000 }, { 840000, 3000 }, { 1500000, 5000 }
    };
    /**
     * Each first value is exactly half of the matching discountTable row, for example 10000
     * becomes 5000 and 1500000 becomes 750000. The second values are equal to those in
     * discountTable.
     */
    public static final int[][] rebateTable = {
        { 5000, 50 }, { 11000, 100 }, { 60000, 500 }, { 130000, 1000 }, { 420000, 3000 }, { 750000, 5000 }
    };

    /**
     * Twelve rows of four ints, grouped by first value: two rows each for 39 and 40, then four
     * each for 3 and 4. For rows with the same second and third values, the last value under 4 is
     * twice the one under 3. For example, {3,10,2,50} pairs with {4,10,2,100}, and {3,75,2,250}
     * with {4,75,2,500}.
     */
    public static final int[][] shippingTable = {
        { 39, 50, 2, 750 }, { 39, 130, 2, 1500 }, { 40, 50, 2, 750 }, { 40, 130, 2, 1500 },
        { 3, 10, 2, 50 }, { 3, 10, 5, 30 }, { 3, 35, 2, 150 }, { 3, 75, 2, 250 },
        { 4, 10, 2, 100 }, { 4, 10, 5, 60 }, { 4, 35, 2, 300 }, { 4, 75, 2, 500 }
    };

    /**
     * Two rows of 81 strings each: row 0 uses PRICE.155 to PRICE.235 and row 1 uses PRICE.236 to
     * PRICE.316. Because it is private, outside code reaches it only through getEntry and
     * getColumnCount. The two rows must stay the same length, since the column count is read from
     * row 0 only.
     */
    private static final String[][] entries = {
        { MessageLookup.lookup("PRICE.155"), MessageLookup.lookup("PRICE.156"), MessageLookup.lookup("PRICE.157"), MessageLookup.lookup("PRICE.158"), MessageLookup.lookup("PRICE.159"), MessageLookup.lookup("PRICE.160"), MessageLookup.lookup("PRICE.161"), MessageLookup.lookup("PRICE.162"), MessageLookup.lookup("PRICE.163"), MessageLookup.lookup("PRICE.164"), MessageLookup.lookup("PRICE.165"), MessageLookup.lookup("PRICE.166"), MessageLookup.lookup("PRICE.167"), MessageLookup.lookup("PRICE.168"), MessageLookup.lookup("PRICE.169"), MessageLookup.lookup("PRICE.170"), MessageLookup.lookup("PRICE.171"), MessageLookup.lookup("PRICE.172"), MessageLookup.lookup("PRICE.173"), MessageLookup.lookup("PRICE.174"), MessageLookup.lookup("PRICE.175"), MessageLookup.lookup("PRICE.176"), MessageLookup.lookup("PRICE.177"), MessageLookup.lookup("PRICE.178"), MessageLookup.lookup("PRICE.179"), MessageLookup.lookup("PRICE.180"), MessageLookup.lookup("PRICE.181"), MessageLookup.lookup("PRICE.182"), MessageLookup.lookup("PRICE.183"), MessageLookup.lookup("PRICE.184"), MessageLookup.lookup("PRICE.185"), MessageLookup.lookup("PRICE.186"), MessageLookup.lookup("PRICE.187"), MessageLookup.lookup("PRICE.188"), MessageLookup.lookup("PRICE.189"), MessageLookup.lookup("PRICE.190"), MessageLookup.lookup("PRICE.191"), MessageLookup.lookup("PRICE.192"), MessageLookup.lookup("PRICE.193"), MessageLookup.lookup("PRICE.194"), MessageLookup.lookup("PRICE.195"), MessageLookup.lookup("PRICE.196"), MessageLookup.lookup("PRICE.197"), MessageLookup.lookup("PRICE.198"), MessageLookup.lookup("PRICE.199"), MessageLookup.lookup("PRICE.200"), MessageLookup.lookup("PRICE.201"), MessageLookup.lookup("PRICE.202"), MessageLookup.lookup("PRICE.203"), MessageLookup.lookup("PRICE.204"), MessageLookup.lookup("PRICE.205"), MessageLookup.lookup("PRICE.206"), MessageLookup.lookup("PRICE.207"), MessageLookup.lookup("PRICE.208"), MessageLookup.lookup("PRICE.209"), MessageLookup.lookup("PRICE.210"), MessageLookup.lookup("PRICE.211"), MessageLookup.lookup("PRICE.212"), MessageLookup.lookup("PRICE.213"), MessageLookup.lookup("PRICE.214"), MessageLookup.lookup("PRICE.215"), MessageLookup.lookup("PRICE.216"), MessageLookup.lookup("PRICE.217"), MessageLookup.lookup("PRICE.218"), MessageLookup.lookup("PRICE.219"), MessageLookup.lookup("PRICE.220"), MessageLookup.lookup("PRICE.221"), MessageLookup.lookup("PRICE.222"), MessageLookup.lookup("PRICE.223"), MessageLookup.lookup("PRICE.224"), MessageLookup.lookup("PRICE.225"), MessageLookup.lookup("PRICE.226"), MessageLookup.lookup("PRICE.227"), MessageLookup.lookup("PRICE.228"), MessageLookup.lookup("PRICE.229"), MessageLookup.lookup("PRICE.230"), MessageLookup.lookup("PRICE.231"), MessageLookup.lookup("PRICE.232"), MessageLookup.lookup("PRICE.233"), MessageLookup.lookup("PRICE.234"), MessageLookup.lookup("PRICE.235") },
        { MessageLookup.lookup("PRICE.236"), MessageLookup.lookup("PRICE.237"), MessageLookup.lookup("PRICE.238"), MessageLookup.lookup("PRICE.239"), MessageLookup.lookup("PRICE.240"), MessageLookup.lookup("PRICE.241"), MessageLookup.lookup("PRICE.242"), MessageLookup.lookup("PRICE.243"), MessageLookup.lookup("PRICE.244"), MessageLookup.lookup("PRICE.245"), MessageLookup.lookup("PRICE.246"), MessageLookup.lookup("PRICE.247"), MessageLookup.lookup("PRICE.248"), MessageLookup.lookup("PRICE.249"), MessageLookup.lookup("PRICE.250"), MessageLookup.lookup("PRICE.251"), MessageLookup.lookup("PRICE.252"), MessageLookup.lookup("PRICE.253"), MessageLookup.lookup("PRICE.254"), MessageLookup.lookup("PRICE.255"), MessageLookup.lookup("PRICE.256"), MessageLookup.lookup("PRICE.257"), MessageLookup.lookup("PRICE.258"), MessageLookup.lookup("PRICE.259"), MessageLookup.lookup("PRICE.260"), MessageLookup.lookup("PRICE.261"), MessageLookup.lookup("PRICE.262"), MessageLookup.lookup("PRICE.263"), MessageLookup.lookup("PRICE.264"), MessageLookup.lookup("PRICE.265"), MessageLookup.lookup("PRICE.266"), MessageLookup.lookup("PRICE.267"), MessageLookup.lookup("PRICE.268"), MessageLookup.lookup("PRICE.269"), MessageLookup.lookup("PRICE.270"), MessageLookup.lookup("PRICE.271"), MessageLookup.lookup("PRICE.272"), MessageLookup.lookup("PRICE.273"), MessageLookup.lookup("PRICE.274"), MessageLookup.lookup("PRICE.275"), MessageLookup.lookup("PRICE.276"), MessageLookup.lookup("PRICE.277"), MessageLookup.lookup("PRICE.278"), MessageLookup.lookup("PRICE.279"), MessageLookup.lookup("PRICE.280"), MessageLookup.lookup("PRICE.281"), MessageLookup.lookup("PRICE.282"), MessageLookup.lookup("PRICE.283"), MessageLookup.lookup("PRICE.284"), MessageLookup.lookup("PRICE.285"), MessageLookup.lookup("PRICE.286"), MessageLookup.lookup("PRICE.287"), MessageLookup.lookup("PRICE.288"), MessageLookup.lookup("PRICE.289"), MessageLookup.lookup("PRICE.290"), MessageLookup.lookup("PRICE.291"), MessageLookup.lookup("PRICE.292"), MessageLookup.lookup("PRICE.293"), MessageLookup.lookup("PRICE.294"), MessageLookup.lookup("PRICE.295"), MessageLookup.lookup("PRICE.296"), MessageLookup.lookup("PRICE.297"), MessageLookup.lookup("PRICE.298"), MessageLookup.lookup("PRICE.299"), MessageLookup.lookup("PRICE.300"), MessageLookup.lookup("PRICE.301"), MessageLookup.lookup("PRICE.302"), MessageLookup.lookup("PRICE.303"), MessageLookup.lookup("PRICE.304"), MessageLookup.lookup("PRICE.305"), MessageLookup.lookup("PRICE.306"), MessageLookup.lookup("PRICE.307"), MessageLookup.lookup("PRICE.308"), MessageLookup.lookup("PRICE.309"), MessageLookup.lookup("PRICE.310"), MessageLookup.lookup("PRICE.311"), MessageLookup.lookup("PRICE.312"), MessageLookup.lookup("PRICE.313"), MessageLookup.lookup("PRICE.314"), MessageLookup.lookup("PRICE.315"), MessageLookup.lookup("PRICE.316") }
    };

    /**
     * Returns 81, the length of row 0. It is valid for row 1 only while both rows hold the same
     * number of keys.
     */
    public static int getColumnCount() {
        return entries[0].length;
    }

    /**
     * No bounds check is done here. A row outside 0 to 1 or a column outside 0 to 80 throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String getEntry(int row, int col) {
        return entries[row][col];
    }

    /** Gems one expansion of the hero list (0) and of the item list (1) costs. */
    public static int[] expandPrices = {100, 100};

    /** Row 0 holds links and row 1 what each link becomes in English (see MainScreen.handleMenuAction). */
    public static String link(int row, int col) {
        // Forwards to getEntry with the same arguments, so the same index limits and exceptions
        // apply.
        return getEntry(row, col);
    }

    /**
     * Returns the same value as getColumnCount, currently 81. Loops over link should stop below
     * it.
     */
    public static int linkCount() {
        // Forwards directly, so it changes whenever the length of row 0 in entries changes.
        return getColumnCount();
    }

    /**
     * The cost of the next level of the menus' three upgrade slots, by level and slot (slots 0
     * and 1 in coins, slot 2 in gems). Nothing fills it, so each cost is 0.
     */
    public static int[][] slotUpgradeCosts = new int[com.obreto.ms.kr.data.GameTableData.MAX_LEVEL + 1][3];
}
