/*
 * Shows one StoreItem passed as the "item" extra: its image, name and HTML description, the
 * Store.part2 and Store.part3 values, a quantity counter and an optional horizontal list of size
 * options. The quantity starts at 1, and the minus button stops at 1. Options come from splitting
 * the product's size list on the literal "[-]"; tapping one stores it in selected_option and
 * redraws the list. Tapping the price blurs the current screen and then opens StoreBuy over it.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.koushikdutta.ion.Ion;

import tr.brirovex.classes.StoreItem;
import tr.brirovex.extras.HorizontalListView;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.p2m_mobil.R;

public class StoreSub extends Activity {

    StoreItem item;

    //Componentler
    LinearLayout top_left;
    MyTextView tv_baslik;
    MyTextView desc;
    MyTextView price;
    MyTextView name;
    /**
     * Chosen quantity; reset to 1 in onCreate and held at 1 or more by img_minus.
     */
    int count = 1;
    private MyTextView tv_count;

    private MyTextView tv_helmet_count;

    private MyTextView tv_gift_point;

    private ImageView img_plus;
    ImageView img_minus;
    private Activity mActivity;
    private LinearLayout lay_option;
    MyTextView tv_option;

    //Secilecek seceneklerin listesi
    String[] options;

    //Sectigimiz secenegin aralik numarasi
    int selected_option = -1;

    ImageView img;
    HorizontalListView list;

    private OptionAdapter adapter;

    ImageView img_big;
    ImageView img_img_plusbig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the "item" extra; Store sets it for both the header card and the grid cells.
        item = (StoreItem) getIntent().getExtras().getSerializable("item");
        setContentView(R.layout.store_sub);

        count = 1;
        tv_count = (MyTextView) findViewById(R.id.tv_count);
        tv_count.setText("" + count);

        tv_helmet_count = (MyTextView) findViewById(R.id.tv_helmet_count);
        // Static values left by Store's latest load.
        tv_helmet_count.setText(Store.part2);

        tv_gift_point = (MyTextView) findViewById(R.id.tv_gift_point);
        tv_gift_point.setText(Store.part3);

        mActivity = this;


        //Secenek listesi
        lay_option = (LinearLayout) findViewById(R.id.lay_option);
        tv_option = (MyTextView) findViewById(R.id.tv_option);
        list = (HorizontalListView) findViewById(R.id.list);
        // An empty size list splits into one empty element, which hides the option row;
        // "S[-]M[-]L" gives three options.
        options = item.getProduct_data_size_list().split("\\[-\\]");
        if(options[0].contentEquals("")){
            lay_option.setVisibility(View.GONE);
        }else{
            lay_option.setVisibility(View.VISIBLE);
            // adapter is created only here, so it exists whenever the option list is visible and
            // its cells can be tapped.
            adapter = new OptionAdapter(StoreSub.this);
            list.setAdapter(adapter);
        }

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img = (ImageView) findViewById(R.id.img);

        //Miktarlar
        img_plus = (ImageView) findViewById(R.id.img_plus);
        img_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                tv_count.setText(count + "");
            }
        });
        img_minus = (ImageView) findViewById(R.id.img_minus);
        img_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity at 1 or more; at 1 a tap changes nothing.
                if (count > 1) {
                    count--;
                    tv_count.setText(count + "");
                }
            }
        });

        Ion.with(img).placeholder(R.drawable.logo1).error(R.drawable.logo1).load(item.getProduct_image());

        name = (MyTextView) findViewById(R.id.name);
        name.setText(item.getProduct_name());

        price = (MyTextView) findViewById(R.id.price);
        price.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // execute first captures and blurs this screen. StoreBuy starts only from the
                    // completion callback, so its setBackground finds the blurred image.
                    BlurBehind.getInstance().execute(StoreSub.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(StoreSub.this, StoreBuy.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        desc = (MyTextView) findViewById(R.id.desc);
        // Renders the description's HTML markup as styled text.
        desc.setText(Html.fromHtml(item.getProduct_description()));
    }


    /**
     * Adapter over options; selected_option, -1 when nothing is chosen, marks which cell is drawn
     * selected.
     */
    class OptionAdapter extends BaseAdapter {

        Activity activity;
        private LayoutInflater mInflater;

        public OptionAdapter(Activity activity) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        public int getCount() {
            return options.length;
        }

        public String getItem(int position) {
            return options[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            MyTextView option;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.option_item, null);
                holder.option = (MyTextView) convertView.findViewById(R.id.option);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.option.setText(options[position]);
            // Both branches are needed because a recycled cell may still carry the selected state
            // of another position.
            if(selected_option == position){
                holder.option.setSelected(true);
            }else{
                holder.option.setSelected(false);
            }
            // A new listener is set on every bind so the captured position matches the cell's
            // current one. The refresh then rebinds all visible cells with the new selection.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_option = position;
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
