package com.google.android.gms.plus;

public final class R {
    
    public static final class drawable {
        
        /** +1 按钮的"中"尺寸。 */
        public static final int ic_plusone_medium_off_client = 0x7f0200fe;
        
        /** +1 按钮的"小"尺寸。 */
        public static final int ic_plusone_small_off_client = 0x7f0200ff;
        
        /** +1 按钮的"标准"尺寸。 */
        public static final int ic_plusone_standard_off_client = 0x7f020100;
        
        /** +1 按钮的"高"尺寸。 */
        public static final int ic_plusone_tall_off_client = 0x7f020101;
    }
}
