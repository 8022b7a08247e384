package com.brivotor.lib.util;

import android.graphics.Canvas;

/**
 * 
 * @Description: Canvas操作的工具类
 */
public class CanvasUtil {
    
    /**
     * 
     * @Description: 填充画布指定颜色
     * @param canvas
     * @param color    0xRRGGBB格式的颜色值
     */
    public static final void drawBackgroundColor(Canvas canvas,int color){
        // The alpha byte is dropped, so 0x80FF8800 is drawn as opaque rgb(255,136,0).
        int mr = (0xFF0000 & color)>>16;
        int mg = (0xFF00 & color)>>8;
        int mb = (0xFF & color);
        canvas.drawRGB(mr, mg, mb);
    }

}
