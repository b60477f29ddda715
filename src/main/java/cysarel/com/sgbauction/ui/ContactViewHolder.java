/*
 * Holds the three text views of a contact row, found once by id when the holder is built, so each
 * bind can set name, cell number and email without searching again.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class ContactViewHolder extends RecyclerView.ViewHolder{
    public TextView txtContactName,txtContactCell,txtContactEmail;

    public ContactViewHolder(View itemView) {
        super(itemView);

        txtContactName = (TextView)itemView.findViewById(R.id.txtContact_Name);
        txtContactCell = (TextView)itemView.findViewById(R.id.txtContact_Cell);
        txtContactEmail = (TextView)itemView.findViewById(R.id.txtContact_Email);

    }
}
