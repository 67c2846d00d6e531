/*
 * Binds an array of Model items to list rows, each a text label and a checkbox, where a value of 1
 * means checked. Each checkbox writes its state back into the array given to the constructor, so
 * the caller's items reflect the user's ticks.
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class CustomAdapterListCheck0 extends ArrayAdapter<Model>{

    Context context;
    Model[] modelItems = null;
    int height = 0;

    public CustomAdapterListCheck0(Context context, Model[] resource) {
        super(context, R.layout.row, resource);
        this.context = context;
        this.modelItems = resource;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call and convertView is not used, so every row is built
        // fresh from the model.
        View row = inflater.inflate(R.layout.row, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.textView41);
        CheckBox chkbx = (CheckBox) row.findViewById(R.id.checkBox41);

        textView.setText(modelItems[position].getName());
        // Any value other than 1 shows the box unchecked.
        if(modelItems[position].getValue() == 1)
        {
            chkbx.setChecked(true);
        }
        else
        {
            chkbx.setChecked(false);
        }

        // The listener captures this row's final position, so a click updates only that item.
        chkbx.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v ;

                // Keeps the model in step with the checkbox, so a redrawn row shows the tick.
                if(cb.isChecked()) modelItems[position].value=1;
                else modelItems[position].value=0;
                // cb.getText() is the checkbox's own text, not the label shown in textView.
                Toast.makeText(context,
                        "Clicked on Checkbox: " + cb.getText() +
                                " is " + cb.isChecked(),
                        Toast.LENGTH_LONG).show();
            }
        });


        return row;
    }

    public int getHeight() {
        return height;
    }
}
