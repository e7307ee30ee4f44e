package com.jalnelix.androd.lib.toast;

public final class R
{
    public static final class drawable
    {
        public static final int vd_custom_toast_bg = 805634302;
        
        private drawable() {
        }
    }
    
    public static final class layout
    {
        public static final int vd_custom_toast = 805765150;
        
        private layout() {
        }
    }
    
    public static final class id
    {
        public static final int wording = 805699725;
        
        private id() {
        }
    }
}
