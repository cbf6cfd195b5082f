/*
 * Shows the options of one branch over a blurred copy of the previous screen; the branch arrives
 * as the Serializable "item" extra. The options text is split into records and fields, turned into
 * BranchOptionItem objects and shown in a ListView through the inner adapter. A tap on the main
 * layout closes the screen.
 */
package tr.brirovex.istanbul.p2m_mobil.app.menus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.faradaj.blurbehind.BlurBehind;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import tr.brirovex.classes.BranchItem;
import tr.brirovex.classes.BranchOptionItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.p2m_mobil.R;

public class TabContactContent extends Activity {

    BranchItem item;
    ArrayList<BranchOptionItem> results;
    MyTextView title;
    LinearLayout main;
    ListView list;
    private BranchOptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_contact_content);

        // The starting intent must carry "item", or item is null and the next lines fail.
        item = (BranchItem) getIntent().getExtras().getSerializable("item");
        title = (MyTextView) findViewById(R.id.title);
        title.setText(item.getName());

        // Uses the image BlurBehind captured before this activity started, with alpha 100 and a
        // white filter.
        BlurBehind.getInstance().withAlpha(100).withFilterColor(Color.parseColor("#ffffff")).setBackground(TabContactContent.this);
        main = (LinearLayout) findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabContactContent.this.finish();
            }
        });

        list = (ListView) findViewById(R.id.list);

        results = new ArrayList<>();

        // Records are split on "[--]" and fields on "[-]". "a[-]b[-]c" becomes
        // BranchOptionItem("a","c","b"), passing fields 0, 2 and 1 in that order, and missing
        // fields become "". An empty options string splits into {""} and leaves the list empty.
        String[] part1 = item.getOptions().split("\\[--\\]");
        if (!part1[0].contentEquals("")) {

            for (int i = 0; i < part1.length; i++) {

                String[] temp = part1[i].split("\\[-\\]");
                BranchOptionItem boi = new BranchOptionItem(temp.length > 0 ? temp[0] : "", temp.length > 2 ? temp[2] : "", temp.length > 1 ? temp[1] : "");
                results.add(boi);

            }
        }
        adapter = new BranchOptionAdapter();
        list.setAdapter(adapter);

    }

    /**
     * Reads straight from results, so it must be created after the list is filled.
     */
    class BranchOptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public BranchOptionItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id because results does not change after onCreate.
            return position;
        }

        private LayoutInflater mInflater;

        public BranchOptionAdapter() {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public class ViewHolder {
            public MyTextView title;
            ImageView img;
            public MyTextView count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given; a recycled view brings its
            // holder back through its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.z_contact_content_row, null);
                // creates ViewHolder and save its reference into view
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                // gets ViewHolder from view
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title = (MyTextView) convertView.findViewById(R.id.title);
            holder.count = (MyTextView) convertView.findViewById(R.id.count);

            holder.title.setText(results.get(position).getCount());
            holder.count.setText(results.get(position).getName());


            holder.img = (ImageView) convertView.findViewById(R.id.img);


            // Ion loads the option image asynchronously and shows the same drawable while loading
            // and on error.
            Ion.with(holder.img)
                    .placeholder(R.drawable.logo1)
                    .error(R.drawable.logo1)
                    .load(results.get(position).getImage());

            return convertView;
        } // end method getView
    }


}
