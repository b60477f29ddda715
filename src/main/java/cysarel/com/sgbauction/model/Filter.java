/*
 * Holds the lot-list filter: chosen breeder and species names, a favourites-only flag and an
 * open-lots-only flag. Each per-lot check answers whether one lot property passes its part of the
 * filter, and returns true whenever that part is inactive, so a caller keeps a lot only when every
 * check it applies returns true. hasFilter reports whether any part is active, and the two clear
 * methods reset different subsets.
 */
package cysarel.com.sgbauction.model;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    /**
     * breeders and species are only exposed through getters and emptied by clearAll; the checks
     * read filterBreeders and filterSpecies instead.
     */
    private List<String> breeders = new ArrayList<>();
    private List<String> filterBreeders = new ArrayList<>();
    private List<String> species = new ArrayList<>();
    private List<String> filterSpecies = new ArrayList<>();
    private boolean isFavourite = false;
    private boolean isLotStateFiltered = false;

    public List<String> getBreeders() {
        return breeders;
    }

    public List<String> getSpecies() {
        return species;
    }

    public List<String> getFilterBreeders() {
        return filterBreeders;
    }

    public List<String> getFilterSpecies() {
        return filterSpecies;
    }

    /**
     * Stores the given list itself, so a later clearFilter or clearAll also empties the list the
     * caller passed in.
     */
    public void setFilterBreeders(List<String> lotBreeders) {
        filterBreeders = lotBreeders;
    }

    public void setFilterSpecies(List<String> lotSpecies) {
        filterSpecies = lotSpecies;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isLotStateFiltered() {
        return isLotStateFiltered;
    }

    public void setLotStateFiltered(boolean isLotStateFiltered) {
        this.isLotStateFiltered = isLotStateFiltered;
    }

    /**
     * Leaves isFavourite and the breeders and species lists untouched, while clearAll in turn
     * leaves both flags as they are.
     */
    public void clearFilter() {
        filterBreeders.clear();
        filterSpecies.clear();
        isLotStateFiltered=false;
    }

    public void clearAll() {
        filterBreeders.clear();
        filterSpecies.clear();
        breeders.clear();
        species.clear();
    }

    public Boolean isBreederInLot(String breederName) {

        // With no breeders chosen, every lot matches; otherwise names are compared ignoring case,
        // so a chosen "ab" accepts "AB".
        if (filterBreeders.size() == 0) {
            return true;
        }

        for (String b : filterBreeders) {
            if (b.equalsIgnoreCase(breederName)) {
                return true;
            }
        }

        return false;
    }

    public Boolean isSpeciesInLot(String speciesName) {
        if (filterSpecies.size() == 0) {
            return true;
        }

        for (String s : filterSpecies) {
            if (s.equalsIgnoreCase(speciesName)) {
                return true;
            }
        }
        return false;
    }

    public Boolean isLotAFavourite(boolean lotFavourite) {
        if (!isFavourite) {
            return true;
        }
        return lotFavourite;
    }

    /**
     * True means the lot is kept. With the flag off every state passes; with it on only OPEN or
     * EXTENDED, in any letter case, passes, so "extended" passes and "closed" does not.
     */
    public Boolean shoudFilterLotState(String lotState) {
        if (isLotStateFiltered) {
            if (lotState.toUpperCase().equals(Lot.LOT_STATE_OPEN) || lotState.toUpperCase().equals(Lot.LOT_STATE_EXTENDED)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public Boolean hasFilter() {
        if(filterBreeders.size() == 0 && filterSpecies.size() == 0 && !isFavourite && !isLotStateFiltered) {
            return false;
        } else {
            return true;
        }
    }
}
