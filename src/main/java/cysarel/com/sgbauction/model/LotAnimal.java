/*
 * Builds one animal of a lot from a Firebase Realtime Database snapshot, copying its scalar
 * children into fields and turning each child under Images into a Photo. The snapshot constructor
 * is the reading path, and the no-argument constructor and setters let other code build or fill
 * the object. The snapshot constructor always creates the Images list, even when the snapshot has
 * no Images child.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class LotAnimal {

    private String id;
    private String Age;
    private String AnimalRef;
    private String Classification;
    private String Description;
    private String Name;
    private String Gender;
    private String ImageUrl;
    private String Pregnant;
    private Long Quantity;
    private String Type;
    private List<Photo> Images;

    public LotAnimal() {
    }

    /**
     * Every child read here except Images must be present, because getValue() yields null for a
     * missing child and calling toString() on it throws. Text fields take the string form of
     * whatever is stored, so a stored number such as 3 becomes "3" in Age.
     */
    public LotAnimal(DataSnapshot dataSnapshot) {
        id = dataSnapshot.getKey();
        Age = dataSnapshot.child("Age").getValue().toString();
        AnimalRef = dataSnapshot.child("AnimalRef").getValue().toString();
        Classification = dataSnapshot.child("Classification").getValue().toString();
        Description = dataSnapshot.child("Description").getValue().toString();
        Name = dataSnapshot.child("Name").getValue().toString();
        Gender = dataSnapshot.child("Gender").getValue().toString();
        ImageUrl = dataSnapshot.child("ImageUrl").getValue().toString();
        Pregnant = dataSnapshot.child("Pregnant").getValue().toString();
        // The stored value must be a whole number, which the Firebase client returns as Long; a
        // decimal comes back as Double and the cast fails.
        Quantity = ((Long) dataSnapshot.child("Quantity").getValue()).longValue();
        Type = dataSnapshot.child("Type").getValue().toString();

        this.Images = new ArrayList<>();
        if(dataSnapshot.hasChild("Images")){
            for (DataSnapshot im : dataSnapshot.child("Images").getChildren()) {
                // The true flag builds a simple Photo whose original and thumbnail URLs both copy
                // its ImageUrl, with index "0" and IsPrimary "false".
                Images.add(new Photo(im, true));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getAnimalRef() {
        return AnimalRef;
    }

    public void setAnimalRef(String animalRef) {
        AnimalRef = animalRef;
    }

    public String getClassification() {
        return Classification;
    }

    public void setClassification(String classification) {
        Classification = classification;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getPregnant() {
        return Pregnant;
    }

    public void setPregnant(String pregnant) {
        Pregnant = pregnant;
    }

    public Long getQuantity() {
        return Quantity;
    }

    public void setQuantity(Long quantity) {
        Quantity = quantity;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public List<Photo> getImages() {
        return Images;
    }

    public void setImages(List<Photo> images) {
        Images = images;
    }
}
