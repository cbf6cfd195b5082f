/*
 * Full-screen overlay whose background is the blurred snapshot that BlurBehind captured before
 * launch, tinted white at alpha 100. Tapping the close text or anywhere on the main layout
 * finishes it.
 */
package tr.brirovex.istanbul.p2m_mobil.app.promotion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.faradaj.blurbehind.BlurBehind;

import java.util.ArrayList;

import tr.brirovex.classes.BranchOptionItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.p2m_mobil.R;

public class StoreBuy extends Activity {

    //Componentler
    MyTextView tv_close;
    LinearLayout main;

    ArrayList<BranchOptionItem> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_store_buy);

        // Uses the image prepared by BlurBehind.execute in StoreSub before this activity was
        // started, so that call has to come first.
        BlurBehind.getInstance().withAlpha(100).withFilterColor(Color.parseColor("#ffffff")).setBackground(this);

        tv_close = (MyTextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        main = (LinearLayout) findViewById(R.id.main);
        main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
