/*
 * Lightweight reference to another animal, holding only a name tag and id, used by Animal for its
 * sire, dam and in-calf-to links. The snapshot constructor replaces each missing child with "", so
 * both fields are non-null after it.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AnimalCard {
    private String NameTag;
    private String id;

    public AnimalCard() {
    }

    public AnimalCard(DataSnapshot ds) {
        if (ds.hasChild("NameTag")) {
            this.NameTag = ds.child("NameTag").getValue().toString();
        } else
            this.NameTag = "";

        if (ds.hasChild("id")) {
            this.id = ds.child("id").getValue().toString();
        } else
            this.id = "";
    }

    public String getNameTag() {
        return NameTag;
    }

    public void setNameTag(String nameTag) {
        NameTag = nameTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Reflection builds the text from every field, so new fields appear in it automatically.
        return ToStringBuilder.reflectionToString(this);
    }


}
