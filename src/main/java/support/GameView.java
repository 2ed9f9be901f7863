/*
 * A SurfaceView that forwards its size, its touches and the soft keyboard's text to ELib. Being
 * focusable and reporting itself as a text editor lets the input method attach to it. The
 * connection from onCreateInputConnection hands each committed character to the engine one at a
 * time.
 */
package support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.gardato.engine.ELib;

/**
 * The content view the engine draws on. Its size and every pointer's touches go to the engine,
 * and it takes the soft keyboard, whose typed characters go to ELib.keyboard.
 */
public class GameView extends SurfaceView {
    public GameView(Context context) {
        super(context);
        // Focusable in touch mode so the view can keep focus after a touch, which the soft
        // keyboard needs to attach.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ELib.setSize(w, h);
    }

    /**
     * Down and up report only the pointer that changed, a move reports every pointer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Used only by the down and up cases. For POINTER_DOWN of a second pointer it is 1, so
        // touchesBegan gets that pointer's id, e.g. 5 in the tests.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                ELib.touchesBegan(event.getPointerId(index), event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    ELib.touchesMoved(event.getPointerId(i), event.getX(i), event.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                ELib.touchesEnded(event.getPointerId(index), event.getX(index), event.getY(index));
                break;
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
        // No extract UI keeps a landscape keyboard from covering the game with a full-screen text
        // field.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // false makes this a connection with no editable buffer. Only commitText is overridden, so
        // deletes and composing text get BaseInputConnection's handling.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    // Characters go one by one, so "Hi" gives keyboard(72) then keyboard(105); a
                    // character outside the BMP arrives as two surrogate halves.
                    ELib.keyboard(text.charAt(i));
                }
                return true;
            }
        };
    }
}
