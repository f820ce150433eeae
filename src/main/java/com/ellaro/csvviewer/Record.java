/*
 * Holds one parsed line's fields as a string array and gives them to the table through thirty
 * fixed getters, getF0 to getF29, each passing its own index to get.
 */
package com.ellaro.csvviewer;

/**
 * One line of the file. PropertyValueFactory reads field i of column "f" + i through getFi().
 */
public class Record {
    private final String[] values;

    /**
     * The array is stored as given, not copied, so later changes the caller makes to it show
     * through the getters.
     */
    public Record(String[] values) {
        this.values = values;
    }

    // A line with fewer fields than the first line gives null for the missing ones
    private String get(int index) {
        // For example, with values {"1","2"}, get(2) finds 2 < 2 false and returns null. No getter
        // asks for index 30 or above.
        return index < values.length ? values[index] : null;
    }

    public String getF0() { return get(0); }
    public String getF1() { return get(1); }
    public String getF2() { return get(2); }
    public String getF3() { return get(3); }
    public String getF4() { return get(4); }
    public String getF5() { return get(5); }
    public String getF6() { return get(6); }
    public String getF7() { return get(7); }
    public String getF8() { return get(8); }
    public String getF9() { return get(9); }
    public String getF10() { return get(10); }
    public String getF11() { return get(11); }
    public String getF12() { return get(12); }
    public String getF13() { return get(13); }
    public String getF14() { return get(14); }
    public String getF15() { return get(15); }
    public String getF16() { return get(16); }
    public String getF17() { return get(17); }
    public String getF18() { return get(18); }
    public String getF19() { return get(19); }
    public String getF20() { return get(20); }
    public String getF21() { return get(21); }
    public String getF22() { return get(22); }
    public String getF23() { return get(23); }
    public String getF24() { return get(24); }
    public String getF25() { return get(25); }
    public String getF26() { return get(26); }
    public String getF27() { return get(27); }
    public String getF28() { return get(28); }
    public String getF29() { return get(29); }
}
