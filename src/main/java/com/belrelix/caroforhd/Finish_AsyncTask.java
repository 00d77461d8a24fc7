package com.belrelix.caroforhd;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/* Hết ván: đợi toast kết quả hiện trước rồi mở dialog hỏi có chơi tiếp không */
class Finish_AsyncTask extends AsyncTask<Void, Void, Void> {
    // WiFiChatFragment.testFinish bỏ 6 ký tự đầu rồi so với "no"
    static final String QUIT_MESSAGE = "(quit)no";
    private final Activity activity;
    private final BanCo banCo;
    private final View layoutdialog;
    private final int mode; // 1 chơi qua Wi-Fi, -1 chơi trên một máy
    private final ChatManager chatManager;

    public Finish_AsyncTask(Activity activity, BanCo banCo, View layoutdialog, int mode, ChatManager chatManager) {
        this.activity = activity;
        this.banCo = banCo;
        this.layoutdialog = layoutdialog;
        this.mode = mode;
        this.chatManager = chatManager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SystemClock.sleep(1000);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        // layoutdialog được dùng lại mỗi ván: gỡ khỏi dialog trước
        if (layoutdialog.getParent() != null) {
            ((ViewGroup) layoutdialog.getParent()).removeView(layoutdialog);
        }
        dialog.setContentView(layoutdialog);
        layoutdialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banCo.initTable();
                banCo.setEnabled(true);
                banCo.invalidate();
                dialog.dismiss();
            }
        });
        layoutdialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    chatManager.write(QUIT_MESSAGE.getBytes());
                }
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }
}
