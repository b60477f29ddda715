/*
 * Holds app-wide static state for the auction screens (auctions, lots, bid data, breeders, country
 * dial codes, the lot filter and favourites), plus helpers around it. getFilteredLots reads lots
 * through lotFilter and favouriteList. buildBreeders and getDialCodes attach Firebase listeners
 * that keep breeders and dialCodes in step with the database. Favourites live in the activity's
 * private preferences, while the boolean flags live in one application-wide preferences file.
 * Per-lot notification flags are read and written under the logged-in user's node and reported
 * back through IGenericCallback.
 */
package cysarel.com.sgbauction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.model.Animal;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.Breeder;
import cysarel.com.sgbauction.model.Country;
import cysarel.com.sgbauction.model.CurrentBid;
import cysarel.com.sgbauction.model.FavouriteList;
import cysarel.com.sgbauction.model.Filter;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.LotAnimal;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.uihelpers.LotTimeComparator;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    /**
     * Name of the application-wide file used by the flag getters and setters; favourites instead
     * go to Activity.getPreferences, which is tied to the calling activity's class.
     */
    private static String SHARED_PREFS_NAME = "SharedData";

    /**
     * Joined with a user id so each user gets a separate flag, e.g. user id u1 gives the key
     * showStaggered_u1.
     */
    private static String SHOW_STAGGERED_LOTS_MESSAGE_PREFERENCE_KEY = "showStaggered_";

    public Data() {
    }

    // Auction and Lot controllers
    public static List<Auction> auctions = new ArrayList<>();

    public static List<Lot> lots = new ArrayList<>();

    public static List<CurrentBid> currentBids = new ArrayList<>();

    /**
     * Lot ids matched against Lot.getId() when getFilteredLots is called with onlyBidOn true.
     */
    public static List<String> lotsBidOn = new ArrayList<>();

    // Filter object
    public static Filter lotFilter = new Filter();

    // All data is held locally and posted to shared preferences
    public static FavouriteList favouriteList = new FavouriteList();


    /**
     * Always builds a new list and never reorders lots itself. With onlyBidOn false, a lot must
     * pass all four filter checks and the result uses Lot's natural ordering. With onlyBidOn true,
     * lotFilter is ignored: a lot needs its id in lotsBidOn and an open or extended state, and the
     * result is ordered by LotTimeComparator.
     */
    public static List<Lot> getFilteredLots(boolean onlyBidOn) {
        List<Lot> result = new ArrayList<>();

        if (!onlyBidOn) {

            for (Lot lot : lots) {
                // The single & evaluates all four filter calls even after one has failed. The
                // favourite check gets a boolean worked out from favouriteList, not the lot id.
                if (lotFilter.isBreederInLot(lot.getBreeder()) & lotFilter.isSpeciesInLot(lot.getSpecies()) & lotFilter.isLotAFavourite(isLotAFavourite(lot.getId())) & lotFilter.shoudFilterLotState(lot.getBiddingState())) {
                    result.add(lot);
                }
            }

            Collections.sort(result);
        } else {
            for (Lot lot : lots)
                if (lotsBidOn.contains(lot.getId())) {
                    // The stored state is upper-cased before the equality test, so for example
                    // "open" and "Open" count the same as "OPEN".
                    if (lot.getBiddingState().toUpperCase().equals(Lot.LOT_STATE_OPEN) || lot.getBiddingState().toUpperCase().equals(Lot.LOT_STATE_EXTENDED)) {
                        result.add(lot);
                    }
                }
            Collections.sort(result, new LotTimeComparator());
        }
        return result;
    }

    private static boolean isLotAFavourite(String id) {
        return favouriteList.getFavourites().contains(id);
    }

    /**
     * Linear scan that returns the first auction with an equal id, or null when none matches;
     * getLot below works the same way over lots.
     */
    public static Auction getAuction(String auctionId) {
        for (Auction auction : auctions)
            if (auction.getId().equals(auctionId))
                return auction;
        return null;
    }

    public static Lot getLot(String lotId) {
        for (Lot lot : lots)
            if (lot.getId().equals(lotId))
                return lot;
        return null;
    }

    /**
     * A value starting with "img" is treated as a relative image path and gets the image host
     * prepended, e.g. img/a.jpg becomes host plus img/a.jpg; anything else, such as an already
     * absolute URL, is returned as is. localUrl must not be null.
     */
    public static String getImageFQUrl(String localUrl) {
        // TODO: find a better way to do this without hard coding the domain
        if (localUrl.startsWith("img")) {
            return "https://images.auctionapp.example/" + localUrl;
        } else
            return localUrl;
    }

    /**
     * Replaces the static favouriteList entirely. A missing key yields the "" default and
     * therefore a fresh empty list. It should run before addFavourite or deleteFavourite, because
     * those save the in-memory list and would otherwise overwrite stored favourites.
     */
    public static void loadFavourites(Activity act) {
        SharedPreferences sp = act.getPreferences(Context.MODE_PRIVATE);
        String jsonObject = sp.getString("favourites_json", "");
        if (jsonObject.equals("")) {
            favouriteList = new FavouriteList();
        } else {
            favouriteList = new Gson().fromJson(jsonObject, FavouriteList.class);
        }
    }

    /**
     * Serialises the whole list to JSON under the same key loadFavourites reads; apply() writes
     * the change in the background.
     */
    public static void saveFavourites(Activity act) {

        SharedPreferences sp = act.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String json = new Gson().toJson(favouriteList);

        editor.putString("favourites_json", json);
        editor.apply();
    }

    /**
     * Defaults to true when the flag has never been written; setIsFirstTime only ever writes
     * false, so after that it stays false.
     */
    public static Boolean getIsFirstTime(Activity act) {

        SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean("isFirstTime", true);

    }

    public static void setIsFirstTime(Activity act) {

        SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("isFirstTime", false);

        editor.apply();
    }

    /**
     * Defaults to true, so a user with no stored flag is shown the message.
     */
    public static Boolean getShowStaggeredLotsMessagePreference(Activity act,String userId) {

        SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(SHOW_STAGGERED_LOTS_MESSAGE_PREFERENCE_KEY+userId, true);

    }

    /**
     * Silently does nothing when the activity or its application is null, unlike the getter, which
     * dereferences both.
     */
    public static void setShowStaggeredLotsMessagePreference(Activity act, Boolean showMessage,String userId) {

        if (act != null && act.getApplication() != null) {
            SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(SHOW_STAGGERED_LOTS_MESSAGE_PREFERENCE_KEY+userId, showMessage);

            editor.apply();
        }
    }

    /**
     * After removal the getter falls back to its default of true for this user.
     */
    public static void removeShowStaggeredLotsMessagePreference(Activity act,String userId) {

        if (act != null && act.getApplication() != null) {
            SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.remove(SHOW_STAGGERED_LOTS_MESSAGE_PREFERENCE_KEY+userId);

            editor.apply();
        }
    }

    /**
     * Defaults to false; the setter can only turn it on.
     */
    public static Boolean getUnderstandsSMSLogin(Activity act) {

        SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean("understandsSMS", false);

    }

    public static void setUnderstandsSMSLogin(Activity act) {

        SharedPreferences preferences = act.getApplication().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("understandsSMS", true);

        editor.apply();
    }


    /**
     * Each change is written to preferences immediately, so every add or delete costs a full JSON
     * save.
     */
    public static void addFavourite(Activity act, String lotId) {
        favouriteList.getFavourites().add(lotId);
        Data.saveFavourites(act);
    }

    public static void deleteFavourite(Activity act, String lotId) {
        favouriteList.getFavourites().remove(lotId);
        Data.saveFavourites(act);
    }

    public static boolean isFavourite(String lotId) {
        return favouriteList.getFavourites().contains(lotId);
    }

    // Common data

    public static Animal currentAnimal = null;

    public static LotAnimal currentLotAnimal = null;

    public static List<Breeder> breeders = new ArrayList<>();
    public static List<Country> dialCodes = new ArrayList<>();

    /**
     * Returns a new list on each call, so callers may change it freely; index 0 is a prompt entry
     * rather than a real type.
     */
    public static List<String> getBusinessTypes() {
        return new ArrayList<>(Arrays.asList("Select a Business Type", "Outfitter", "Outfitter/Game Breeder", "Outfitter/Eco-Tourism", "Game Breeder", "Game Breeder/Eco-Tourism", "Outfitter/Game Breeder/Eco-Tourism", "Eco-Tourism", "Other"));
    }

    /**
     * The prompt at index 0 shifts the entries by one: list position i names dialCodes.get(i - 1),
     * e.g. position 1 is the first country.
     */
    public static List<String> getDialCodeCountries() {
        List<String> countries = new ArrayList<>();
        countries.add("Select a Country");

        if (dialCodes.size() > 0) {
            for (Country country : dialCodes) {
                countries.add(country.getDescription());
            }
        }

        return countries;
    }

    /**
     * Each call attaches another listener that stays attached, and every listener receives
     * onChildAdded for each existing country. The id match below therefore updates entries in
     * place instead of adding them again.
     */
    public static void getDialCodes() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("common/countries");

        databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Country newCountry = new Country(dataSnapshot);
                boolean isExisting = false;

                // Update or add
                for (Country country : dialCodes) {
                    // No break, so every entry with a matching id is updated.
                    if (country.getId().equals(newCountry.getId())) {
                        country.setCode(newCountry.getCode());
                        country.setDescription(newCountry.getDescription());
                        country.setDiallingCode(newCountry.getDiallingCode());
                        country.setFlagUrl(newCountry.getFlagUrl());
                        isExisting = true;
                    }
                }

                if (!isExisting) {
                    dialCodes.add(newCountry);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A change for an id not already held is ignored rather than added.
                Country newCountry = new Country(dataSnapshot);

                // Update existing
                for (Country country : dialCodes) {
                    if (country.getId().equals(newCountry.getId())) {
                        country.setCode(newCountry.getCode());
                        country.setDescription(newCountry.getDescription());
                        country.setDiallingCode(newCountry.getDiallingCode());
                        country.setFlagUrl(newCountry.getFlagUrl());
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Country newCountry = new Country(dataSnapshot);
                Country country;

                // An index loop with a break straight after remove(i) avoids modifying the list
                // while iterating it with for-each.
                for (int i = 0; i < dialCodes.size(); i++) {
                    country = dialCodes.get(i);
                    if (country.getId().equals(newCountry.getId())) {
                        dialCodes.remove(i);
                        break;
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Attaches a listener on the breeder node. Unlike the dial-code listener, onChildAdded appends
     * without checking ids.
     */
    public static void buildBreeders() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("breeder");

        databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Breeder breeder = new Breeder(dataSnapshot);
                breeders.add(breeder);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Only biography, contacts, description, website and photos are copied, so a
                // breeder's name keeps its first-loaded value, and that name is what getBreeder
                // matches.
                Breeder breeder = new Breeder(dataSnapshot);

                for (Breeder existingBreeder : breeders) {
                    if (existingBreeder.getId().equals(breeder.getId())) {
                        existingBreeder.setBiography(breeder.getBiography());
                        existingBreeder.setContacts(breeder.getContacts());
                        existingBreeder.setDescription(breeder.getDescription());
                        existingBreeder.setWebsite(breeder.getWebsite());
                        existingBreeder.setPhotos(breeder.getPhotos());
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Exact, case-sensitive match on name; returns the first hit or null.
     */
    @Nullable
    public static Breeder getBreeder(String name) {
        for (Breeder breeder : breeders) {
            if (breeder.getName().equals(name)) {
                return breeder;
            }
        }
        return null;
    }

    /**
     * Requires at least 7 characters that Long.parseLong accepts, e.g. 0821234567 passes, "082 123
     * 4567" fails on the spaces, and a leading + or - is accepted. More than 19 digits overflow a
     * long and fail. A null phone throws.
     */
    public static boolean isCellValid(String phone) {
        if (phone.isEmpty()) return false;
        if (phone.length() < 7) return false;
        try {
            Long.parseLong(phone);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * A single read of userAuctionPreferences/userId/notification/lotId/auctionId: true if the
     * node exists, false if it is absent. A user must be logged in, since the path uses
     * mLoggedInUser.id.
     */
    public static void getNotifyLot(String lotId, String auctionId, final IGenericCallback callback) {

        String notifyPath = "/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + lotId + "/" + auctionId;

        FirebaseDatabase.getInstance().getReference(notifyPath).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    callback.allDone(true);
                } else {
                    callback.allDone(false);
                }
            }

            // On cancellation the callback gets false, as for an absent node.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.allDone(false);
            }
        });
    }

    /**
     * Reports the resulting state: notify on success and !notify on failure, so the callback value
     * is always the state to display.
     */
    public static void setNotifyLot(String lotId, String auctionId, final boolean notify, final IGenericCallback callback) {

        Map<String, Object> values = new HashMap<>();

        if (notify) {
            values.put("/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + lotId + "/" + auctionId, true);
        } else {
            // A null value in updateChildren deletes the node, after which getNotifyLot reports
            // false.
            values.put("/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + lotId + "/" + auctionId, null);
        }

        FirebaseDatabase.getInstance().getReference().updateChildren(values).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    callback.allDone(notify);
                } else {
                    callback.allDone(!notify);
                }
            }
        });
    }

}
