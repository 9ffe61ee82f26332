/*
 * View that encodes its data string as a QR code with ZXing when the data is set, and draws the
 * resulting module grid on each redraw. setData keeps the matrix; onDraw scales it to the largest
 * square that fits, centred, and paints each dark module as a filled rectangle in the paint's
 * colour.
 */
package ai.ling.skel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** Draws the QR code of its data text, square and centred, in the data colour. */
public class QRCodeView extends View {

    private final Paint paint = new Paint();
    private BitMatrix matrix;
    private String data = "";

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setDataColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
        try {
            // A requested size of 0 by 0 makes ZXing return its smallest matrix, one cell per
            // module including the quiet-zone border; the UTF-8 hint lets text outside ASCII be
            // encoded.
            matrix = this.data.isEmpty() ? null : new QRCodeWriter().encode(this.data, BarcodeFormat.QR_CODE, 0, 0,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            // A failed encoding, such as text too long for a QR code, leaves nothing to draw.
            matrix = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty or unencodable data draws nothing.
        if (matrix == null) return;
        int modules = matrix.getWidth();
        // Cells may be fractional: a 300 px square over 29 modules gives about 10.34 px each.
        float cell = Math.min(getWidth(), getHeight()) / (float) modules;
        // Whatever width or height the square leaves over is split evenly on both sides to centre
        // the code.
        float left = (getWidth() - cell * modules) / 2;
        float top = (getHeight() - cell * modules) / 2;
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell, paint);
                }
            }
        }
    }
}
