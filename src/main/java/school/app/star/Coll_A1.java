/*
 * onCreate builds the whole screen in one pass: it reads the card string array once, gives the
 * grid an adapter that draws each cell from objAppData by position, and turns a tap's position
 * straight into the CardNo extra of the card screen.
 */
package school.app.star;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import my.card.lib.common.MyAppCompatActivity;

/**
 * The collection: every card in a grid; a tap opens the card screen at that card.
 */
public class Coll_A1 extends MyAppCompatActivity {
    /**
     * Card entries from the resource named by Cards_Data_Array_ResId; the count, bitmap and name
     * lookups all index into it by grid position.
     */
    public String[] aryCardsData;
    GridView gvCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base onCreate has marked this screen to finish, it returns before any layout or
        // adapter is set.
        if (isFroceFinishCardActivty)
            return;
        setContentView(R.layout.act_coll);
        aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
        gvCards = (GridView) findViewById(R.id.gvCards);
        gvCards.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The cell count comes from getTotalCardsCount, not from the array length.
                return gv.objAppData.getTotalCardsCount(aryCardsData);
            }

            @Override
            public Object getItem(int position) {
                return aryCardsData[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = (convertView != null) ? convertView
                        : LayoutInflater.from(Coll_A1.this).inflate(R.layout.coll_item, parent, false);
                ((ImageView) v.findViewById(R.id.ivCard)).setImageBitmap(
                        gv.objAppData.getCardBitmap(aryCardsData, position, "a", true));
                ((TextView) v.findViewById(R.id.tvCardName)).setText(gv.objAppData.getCardName(aryCardsData, position, true));
                return v;
            }
        });
        gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the card number, so position 0 opens the card screen at the
                // first card.
                startActivity(new Intent(Coll_A1.this, Card_B.class).putExtra("CardNo", position));
            }
        });
    }
}
