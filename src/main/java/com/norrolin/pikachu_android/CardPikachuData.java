package com.norrolin.pikachu_android;

import java.util.ArrayList;

/**
 * The board positions of one card type, each the linear index row * GameWidth + column.
 */
public class CardPikachuData {
    public final int type;
    public int count;
    public ArrayList<Integer> listPosition = new ArrayList<>();

    public CardPikachuData(int type) {
        this.type = type;
    }

    public void add(int position) {
        listPosition.add(position);
        count = listPosition.size();
    }

    /** Removes the position by value, not by index. */
    public void remove(int position) {
        listPosition.remove(Integer.valueOf(position));
        count = listPosition.size();
    }

    public void clearData() {
        listPosition.clear();
        count = 0;
    }
}
