// Stand-in for android-wheel's AbstractWheelTextAdapter: wheel items as text, in a TextView made in code or in an item layout.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Item resource meaning "a TextView made in code". */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource: the item layout's root is the TextView. */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    private final int itemResource;
    private int itemTextResource;
    private int textSize = 24;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            // This stub styles the code-made TextView once, when it creates it; android-wheel
            // restyles the text view on every getItem call for this resource, so a later
            // setTextSize also reaches reused rows there.
            if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setTextColor(0xFF101010);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                textView.setPadding(0, pad, 0, pad);
                textView.setLines(1);
                view = textView;
            } else {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            }
        }
        TextView textView = itemTextResource == NO_RESOURCE && view instanceof TextView
                ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return view;
    }
}
