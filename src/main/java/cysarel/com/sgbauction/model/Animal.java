/*
 * Models one animal read from a Realtime Database snapshot: identity, pedigree links, DNA and
 * pregnancy strings, and lists of photos, videos, documents, measurements and calvings. The
 * snapshot constructor requires the core children and fills optional ones only when present.
 * Absent optional values keep their defaults: an empty string, an empty list or null. The default
 * image, age text, latest measurement and horn statistic are computed on demand from these fields,
 * and getHornStatistic builds on getLatestMeasurement.
 */
package cysarel.com.sgbauction.model;

import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Animal {

    private String id;
    private String NameTag;
    private Long BirthDate;
    private Boolean IsEstimatedAge;
    private String Breeder;
    private String Classification;
    private String Description;
    private String Gender;
    private Boolean IdDna;
    private String  Microchip;
    private String Species;
    private AnimalCard Sire;
    private AnimalCard Dam;
    private AnimalCard InCalfTo;
    /**
     * These optional strings default to "" so they are non-null when the snapshot lacks them,
     * unless a setter later stores null.
     */
    private String MitocDna = "";
    private String NuclearDna = "";
    private String ParentageDna = "";
    private String Pregnant = "";
    private String PregnancyTerm = "";
    /**
     * The snapshot constructor never reads ViewableBy; it resets the list to empty.
     */
    private List<String> ViewableBy = new ArrayList<>();;
    private List<Photo> Photos = new ArrayList<>();;
    private List<Video> Videos = new ArrayList<>();;
    private List<Measurement> Measurements = new ArrayList<>();
    private List<Document> Documents = new ArrayList<>();

    private List<Calving> Intercalving = new ArrayList<>();

    /**
     * Leaves every field at its declared default: empty strings and lists, null elsewhere.
     */
    public Animal() {}

    public Animal(DataSnapshot ds) {
        // These ten children must exist. A missing one makes getValue() return null, and the
        // following toString or unboxing cast throws NullPointerException. BirthDate must be
        // stored as a whole number, which the database returns as Long, and IdDna as a boolean.
        this.id = ds.child("id").getValue().toString();
        this.NameTag = ds.child("NameTag").getValue().toString();
        this.BirthDate = (long) ds.child("BirthDate").getValue();
        this.Breeder = ds.child("Breeder").getValue().toString();
        this.Classification = ds.child("Classification").getValue().toString();
        this.Description = ds.child("Description").getValue().toString();
        this.Gender = ds.child("Gender").getValue().toString();
        this.IdDna = (boolean) ds.child("IdDna").getValue();
        this.Microchip = ds.child("Microchip").getValue().toString();
        this.Species = ds.child("Species").getValue().toString();

        // When absent, IsEstimatedAge stays null, and getIsEstimatedAge reports that as false.
        if (ds.hasChild("IsEstimatedAge"))
            this.IsEstimatedAge = (boolean) ds.child("IsEstimatedAge").getValue();

        if (ds.hasChild("Pregnant"))
            this.Pregnant = ds.child("Pregnant").getValue().toString();

        if (ds.hasChild("PregnancyTerm"))
            this.PregnancyTerm = ds.child("PregnancyTerm").getValue().toString();

        if (ds.hasChild("MitocDna"))
            this.MitocDna = ds.child("MitocDna").getValue().toString();

        if (ds.hasChild("NuclearDna"))
            this.NuclearDna = ds.child("NuclearDna").getValue().toString();

        if (ds.hasChild("ParentageDna"))
            this.ParentageDna = ds.child("ParentageDna").getValue().toString();

        Photos = new ArrayList<>();
        // Photos are read from the "PhotosPublished" child, appending to the list just reset above
        // in the snapshot's child order.
        if (ds.hasChild("PhotosPublished")) {
            for (DataSnapshot dsPhotos : ds.child("PhotosPublished").getChildren()) {
                this.getPhotos().add(new Photo(dsPhotos));
            }
        }

        Videos = new ArrayList<>();
        if (ds.hasChild("Videos")) {
            for (DataSnapshot dsVideos : ds.child("Videos").getChildren()) {
                this.getVideos().add(new Video(dsVideos));
            }
        }

        Documents = new ArrayList<>();
        if (ds.hasChild("Documents")) {
            for (DataSnapshot dsDocuments : ds.child("Documents").getChildren()) {
                this.getDocuments().add(new Document(dsDocuments));
            }
        }

        // Sire, Dam and InCalfTo stay null when absent, so readers of these links must check for
        // null.
        if (ds.hasChild("Sire"))
            this.Sire = new AnimalCard(ds.child("Sire"));

        if (ds.hasChild("Dam"))
            this.Dam = new AnimalCard(ds.child("Dam"));

        if (ds.hasChild("InCalfTo"))
            this.InCalfTo = new AnimalCard(ds.child("InCalfTo"));


        Measurements = new ArrayList<>();
        if (ds.hasChild("Measurements")) {
            for (DataSnapshot dsMeasurement : ds.child("Measurements").getChildren()) {
                this.Measurements.add(new Measurement(dsMeasurement));
            }
        }


        Intercalving = new ArrayList<>();
        if (ds.hasChild("Intercalving")) {
            for (DataSnapshot dsCalving : ds.child("Intercalving").getChildren()) {
                this.Intercalving.add(new Calving(dsCalving));
            }
        }

        this.ViewableBy = new ArrayList<>();
    }

    /**
     * Returns the URL of the first photo whose isPrimary equals the string "true". Failing that,
     * it returns the first photo's URL, and for an empty list it returns "". For example, photos
     * [A(false), B("true"), C("true")] give B's URL.
     */
    public String getDefaultImage() {
        for (Photo photo: this.getPhotos()) {
            if ("true".equals(photo.getIsPrimary())) {
                return photo.getImageUrl();
            }
        }
        if (this.getPhotos().size() > 0) {
            return this.getPhotos().get(0).getImageUrl();
        } else
            return "";
    }

    /**
     * Treats the gap between birth and the given date as milliseconds after the epoch and reads
     * its year and month through a Calendar in the default time zone. BirthDate must be set, or
     * unboxing it throws.
     */
    public String calculateAge(Date at) {
        String age = "";

        long delta = at.getTime() - this.getBirthDate();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(delta);
        // One day is added before reading the fields, so a gap that lands on the last day of a
        // month rolls into the next month.
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Whole years elapsed, counted from the epoch year 1970.
        Integer years = c.get(Calendar.YEAR) - 1970;
        String yearString = years.toString();
        Integer months = c.get(Calendar.MONTH);

        if (years > 0) {
            // Under two years, age is shown in months only. For example, an 18-month gap reads as
            // year 1971 and month index 6, so months = 6 + 12 = 18, giving "18 m".
            if (years < 2) {
                months = months + (years * 12);
            } else
                age += yearString + " y ";
        }

        // Zero months are left out, so 3 years 0 months gives "3 y " with a trailing space, and a
        // gap under one month gives "".
        if (months > 0)
            age +=  months.toString() + " m";

        return age;
    }

    public Long getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(Long birthDate) {
        BirthDate = birthDate;
    }

    public String getBreeder() {
        return Breeder;
    }

    public void setBreeder(String breeder) {
        Breeder = breeder;
    }

    public String getClassification() {
        return Classification;
    }

    public void setClassification(String classification) {
        Classification = classification;
    }

    public AnimalCard getDam() {
        return Dam;
    }

    public void setDam(AnimalCard dam) {
        Dam = dam;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public Boolean getIdDna() {
        return IdDna;
    }

    public void setIdDna(Boolean idDna) {
        IdDna = idDna;
    }

    public List<Measurement> getMeasurements() {
        return Measurements;
    }

    public void setMeasurements(List<Measurement> measurements) {
        Measurements = measurements;
    }

    public String getMicrochip() {
        return Microchip;
    }

    public void setMicrochip(String microchip) {
        Microchip = microchip;
    }

    @Nullable
    public String getMitocDna() {
        return MitocDna;
    }

    public void setMitocDna(String mitocDna) {
        MitocDna = mitocDna;
    }

    public String getNameTag() {
        return NameTag;
    }

    public void setNameTag(String nameTag) {
        NameTag = nameTag;
    }

    @Nullable
    public String getNuclearDna() {
        return NuclearDna;
    }

    public void setNuclearDna(String nuclearDna) {
        NuclearDna = nuclearDna;
    }

    @Nullable
    public String getParentageDna() {
        return ParentageDna;
    }

    public void setParentageDna(String parentageDna) {
        ParentageDna = parentageDna;
    }

    public List<Photo> getPhotos() {
        return Photos;
    }

    public void setPhotos(List<Photo> photos) {
        Photos = photos;
    }

    public AnimalCard getSire() {
        return Sire;
    }

    public void setSire(AnimalCard sire) {
        Sire = sire;
    }

    public String getSpecies() {
        return Species;
    }

    public void setSpecies(String species) {
        Species = species;
    }

    public List<String> getViewableBy() {
        return ViewableBy;
    }

    public void setViewableBy(List<String> viewableBy) {
        ViewableBy = viewableBy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPregnant() {
        return Pregnant;
    }

    public void setPregnant(String pregnant) {
        Pregnant = pregnant;
    }

    public String getPregnancyTerm() {
        return PregnancyTerm;
    }

    public void setPregnancyTerm(String pregnancyTerm) {
        PregnancyTerm = pregnancyTerm;
    }

    public AnimalCard getInCalfTo() {
        return InCalfTo;
    }

    public void setInCalfTo(AnimalCard inCalfTo) {
        InCalfTo = inCalfTo;
    }

    public List<Calving> getIntercalving() {
        return Intercalving;
    }

    public void setIntercalving(List<Calving> intercalving) {
        Intercalving = intercalving;
    }

    /**
     * Linear scan keeping the measurement with the greatest date. On equal dates the earlier one
     * in the list is kept, and an empty list returns null.
     */
    @Nullable
    public Measurement getLatestMeasurement() {

        Measurement latestMeasurement = null;

        for (Measurement measurement: this.getMeasurements()) {
            if (latestMeasurement == null) {
                latestMeasurement = measurement;
            } else {
                if (latestMeasurement.getMeasurementDate() < measurement.getMeasurementDate())
                    latestMeasurement = measurement;
            }
        }

        return latestMeasurement;
    }

    /**
     * Species whose upper-cased name contains "BUFFALO" or "GNU" report the latest measurement's
     * spread. All others report the longest horn, and with no measurement the result is ("", 0.0).
     * Species must be non-null when a measurement exists.
     */
    public AbstractMap.SimpleEntry<String, Double> getHornStatistic() {

        Measurement mes = this.getLatestMeasurement();

        if (mes != null) {
            if (this.getSpecies().toUpperCase().contains("BUFFALO") || this.getSpecies().toUpperCase().contains("GNU")) {
                return new AbstractMap.SimpleEntry<>("SPREAD", mes.getSpread());
            } else {
                // Starts at 0.0, so null or non-positive lengths never win and a horn list with no
                // usable length yields 0.0. For example, lengths 41.5, null and 43.0 give 43.0.
                double maxLength = 0.0;

                for (Horn horn: mes.getHorns()) {
                    if (horn.getLength() != null) {
                        if (horn.getLength() > maxLength)
                            maxLength = horn.getLength();
                    }
                }

                return new AbstractMap.SimpleEntry<>("HORN LENGTH", maxLength);

            }
        } else {
            return new AbstractMap.SimpleEntry<>("", 0.0);
        }
    }

    public List<Video> getVideos() {
        return Videos;
    }

    public void setVideos(List<Video> videos) {
        Videos = videos;
    }

    public List<Document> getDocuments() {
        return Documents;
    }

    public void setDocuments(List<Document> documents) {
        Documents = documents;
    }

    /**
     * A null flag, as left by the snapshot constructor when the child is missing, is reported as
     * false.
     */
    public Boolean getIsEstimatedAge() {
        return IsEstimatedAge != null ? IsEstimatedAge : false;
    }

    public void setIsEstimatedAge(Boolean estimatedAge) {
        IsEstimatedAge = estimatedAge;
    }
}
