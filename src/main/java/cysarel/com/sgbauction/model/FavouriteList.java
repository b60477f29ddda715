/*
 * Keeps a mutable list of favourite strings; the getter returns the live list itself.
 */
package cysarel.com.sgbauction.model;

import java.util.ArrayList;
import java.util.List;

public class FavouriteList {

    private List<String> Favourites = new ArrayList<>();

    public FavouriteList(){}

    public List<String> getFavourites() {
        return Favourites;
    }
}
