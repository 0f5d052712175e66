/*
 * Shows the warm-up summary text that the previous screen passed under the "warmresult" extra, and
 * closes when the title bar's left button or the bottom button is tapped.
 */
package cn.obbevel.app.ui.warmup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbevel.app.ui.base.BaseActivity;
import cn.obbevel.main.R;

/**
 * 保存到本地数据之后显示
 *
 */
public class WarmupUIResultUI extends BaseActivity implements
        View.OnClickListener {
    private TextView title, resultinfo;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.warmup_resultui);

        initViews();
    }

    private void initViews() {
        // 界面赋值
        title = (TextView) findViewById(R.id.ntt_center);
        resultinfo = (TextView) findViewById(R.id.warmresultinfo);

        title.setText(getString(R.string.warmupresult));

        // The text arrives already formatted; if the extra is missing, the view shows no text.
        String info = getIntent().getStringExtra("warmresult");
        resultinfo.setText(info);

        findViewById(R.id.ntt_left).setOnClickListener(this);
        findViewById(R.id.warmupbtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons share one path: finish returns to the screen below this one.
            case R.id.ntt_left:
            case R.id.warmupbtn:
                finish();
                break;
            default:
                break;
        }
    }

}
