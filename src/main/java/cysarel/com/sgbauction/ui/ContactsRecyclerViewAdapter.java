/*
 * Feeds a list of contacts to a RecyclerView. onCreateViewHolder inflates a contact_item row into
 * a ContactViewHolder, and onBindViewHolder copies the contact at that position into its three
 * text fields. The count is read from the list on each call, so changes to it appear only after
 * the RecyclerView is notified.
 */
package cysarel.com.sgbauction.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Contact;

import java.util.List;

public class ContactsRecyclerViewAdapter extends RecyclerView.Adapter<ContactViewHolder>{

    private List<Contact> contacts;

    public ContactsRecyclerViewAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }


    @Override

    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,parent,false);
        return new ContactViewHolder(view);
    }

    @Override

    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = contacts.get(position);


        holder.txtContactName.setText(contact.getName());

        holder.txtContactCell.setText(contact.getCell());
        holder.txtContactEmail.setText(contact.getEmail());

        // Each bound row is forced to full width and a fixed height of 125 raw pixels, whatever
        // height the layout file gives it.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 125);
        holder.itemView.setLayoutParams(params);

    }

    @Override

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override

    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onViewRecycled(ContactViewHolder holder) {
        super.onViewRecycled(holder);

    }
}
