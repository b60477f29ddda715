/*
 * Caches the views of a lot_animal_item row, found once by id, for LotAnimalRecyclerViewAdapter to
 * fill on each bind. The six text fields start empty, so a newly created row shows no layout text
 * before its first bind.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class LotAnimalViewHolder extends RecyclerView.ViewHolder{

    TextView txtNameTag,txtClassification,txtDescription,txtQuantity,txtGender,txtAge;
    ImageView imgLotAnimal;
    ImageButton btnViewAnimal;
    /**
     * container receives the row's click handler, and btnViewAnimal is shown only on animal rows.
     */
    LinearLayout container,llQuantity;


    LotAnimalViewHolder(View itemView) {
        super(itemView);

        txtNameTag = (TextView)itemView.findViewById(R.id.txtLotAnimal_NameTag);
        txtClassification = (TextView)itemView.findViewById(R.id.txtLotAnimal_Classification);
        txtDescription = (TextView)itemView.findViewById(R.id.txtLotAnimal_Description);
        txtQuantity = (TextView)itemView.findViewById(R.id.txtLotAnimal_Quantity);
        txtGender = (TextView)itemView.findViewById(R.id.txtLotAnimal_Gender);
        txtAge = (TextView)itemView.findViewById(R.id.txtLotAnimal_Age);
        imgLotAnimal = (ImageView) itemView.findViewById((R.id.imgLotAnimal));
        btnViewAnimal = (ImageButton)itemView.findViewById((R.id.btnViewAnimal));
        container = (LinearLayout) itemView.findViewById(R.id.containerLotAnimal);
        llQuantity = (LinearLayout) itemView.findViewById(R.id.llLotAnimal_Qty);




        // Every bind sets all six texts again, so this clearing matters only between creation and
        // the first bind.
        txtNameTag.setText("");
        txtClassification.setText("");
        txtDescription.setText("");
        txtQuantity.setText("");
        txtGender.setText("");
        txtAge.setText("");

    }
}
