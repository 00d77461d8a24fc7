/*
 * Runs a two-player game on one device. Each tap on the board view places the current player's
 * mark, clears the turn timer and asks the board whether the game is over. If it is not over, the
 * turn passes to the other player and a new Progress_bar countdown starts. A watcher on the
 * countdown label declares the waiting player's opponent the winner once the label reaches 1, and
 * both ways of ending disable the board, show a toast and start Finish_AsyncTask with the shared
 * dialog view.
 */
package com.belrelix.caroforhd;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class rival_human extends Activity  {
	private BanCo banCo;
    private TextView thongbao;
	private View layoutdialog, layouttoast; // view cho dialog, view cho toast
    TextView lblmsg; // label đếm ngược thời gian
    TextView name1; // label tên
    TextView name2; // label tên
    /**
     * The countdown task for the current turn; a new one is created after each move that does not
     * end the game, and any running one is cancelled first.
     */
    Progress_bar mytt;
    ProgressBar bar;
    Finish_AsyncTask finish_asyncTask;
    Boolean flag = false; /*cờ đánh dấu từ khi đánh cờ đến lúc kết thúc*/
    View.OnTouchListener touchListener; // rival_computer đánh quân của máy qua listener này
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // The chat line and button1 from the shared layout are hidden because nobody plays over a
        // network here.
        findViewById(R.id.txtChatLine).setVisibility(View.GONE);
        findViewById(R.id.button1).setVisibility(View.GONE);

        name1 = findViewById(R.id.name1);
        name2 = findViewById(R.id.name2);

        name1.setText("Player 1");
        name2.setText("Player 2");

		banCo = findViewById(R.id.banco);

        bar = findViewById(R.id.progressBar1);
        lblmsg = findViewById(R.id.textView1);

        //Khởi tạo toast và dialog
        LayoutInflater inflater =getLayoutInflater();
        // The toast and dialog views are inflated once and reused, so each ending only rewrites
        // their text and image.
        layouttoast = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom1));
        layoutdialog = inflater.inflate(R.layout.dialog_finish, findViewById(R.id.dialogfinish));

        thongbao = layoutdialog.findViewById(R.id.txtthongbao);

        lblmsg.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        	String str = s.toString();
        	/*nếu hết giờ*/
        	if (Integer.parseInt(str.substring(0,str.length()-1))==1){
					lblmsg.setText(banCo.countDownSeconds+"s");
	        		bar.setProgress(banCo.countDownSeconds);
	        		Toast toast = new Toast(getApplication());
	        		toast.setView(layouttoast);
	        		// The timer ran out on whoever is to move, so player 1 (X) running out makes O
	        		// the winner, and otherwise X wins.
	        		if(banCo.m_nCurrentPlayer==1) {
	        			TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
	        			tv.setText("Quân O thắng");
	        			thongbao.setText("Kỳ Thủ đi quân O thắng, có tiếp tục chơi?");
	        		} else {
	        			TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
	        			tv.setText("Quân X thắng");
	        			thongbao.setText("Kỳ Thủ đi quân X thắng, có tiếp tục chơi?");
	        		}
	        		
	        			ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
	                    image.setImageResource(R.drawable.secret);
	        		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        		toast.setDuration(Toast.LENGTH_LONG);
	        		toast.show();
	        		// Disabling the board happens before the finishing task starts, so no more
	        		// moves are taken while the dialog is pending.
	        		banCo.setEnabled(false);
	        		// mở dialog
	        		finish_asyncTask = new Finish_AsyncTask(rival_human.this, banCo, layoutdialog, -1, null);
	        		finish_asyncTask.execute();
        	}
        }

    });
		/*set view banco hiển thị, lắng nghe touch*/
        banCo.setOnTouchListener(touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
	            try{
	            	switch (action){
	                // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP
	                // to this listener, where the move is made.
	                case MotionEvent.ACTION_DOWN:
	                    return true;
	                case MotionEvent.ACTION_UP:
	                    int x = (int)event.getX();
	                    int y = (int)event.getY();
	                    // The board is drawn with an 8-pixel margin, so with a cell size of 50 a
	                    // tap at y = 108 gives (108 - 8) / 50 = 2, the third row; integer division
	                    // also maps taps inside the margin to row or column 0.
	                    int row = (y-8)/banCo.m_nCellSize;
	                    int col = (x-8)/banCo.m_nCellSize;
	                    // A tap on an occupied cell is consumed with no change, so the turn and
	                    // the timer stay as they are.
	                    if(banCo.m_matrixState[row][col]!=0)
	                    	return true;
	                    /*cho tất cả các flag = 0 trước khi set flag lại*/
	                    banCo.resetFlag();
	                    /*nếu là lượt người 1*/
	                    if(banCo.m_nCurrentPlayer==1){
	                    	
		                    // Only the newest move has its flag set, because resetFlag cleared all
		                    // flags just before.
		                    banCo.m_matrixState[row][col] = 1; // 1 là quân cờ X
		                    banCo.m_flag[row][col] = 1;
		                    // Stopping the running countdown and putting the label back to the
		                    // full time stops the old turn's timer from ending the game after a
		                    // move.
		                    if(mytt!=null)if(mytt.getStatus().equals(AsyncTask.Status.RUNNING)){
		                    	mytt.cancel(true);
		                    	lblmsg.setText(banCo.countDownSeconds+"s");
		                		bar.setProgress(banCo.countDownSeconds);
		                    }
		                    // The board is checked right after the X move is written to
		                    // m_matrixState, so a winning move ends the game instead of passing
		                    // the turn.
		                    if(banCo.TestGameFinish(banCo.m_matrixState, banCo.m_nRow, banCo.m_nCol)){
		                    	Toast toast = new Toast(getApplication());
		                		toast.setView(layouttoast);
		                		TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
		                		tv.setText("Quân X thắng");
		                		ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
		                        image.setImageResource(R.drawable.secret);
			            		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			            		toast.setDuration(Toast.LENGTH_LONG);
			            		toast.show();
			            		banCo.setEnabled(false);
			            		thongbao.setText("Kỳ Thủ đi quân X thắng, có tiếp tục chơi?");
			            		// mở dialog
			            		finish_asyncTask = new Finish_AsyncTask(rival_human.this, banCo, layoutdialog, -1, null);
			            		finish_asyncTask.execute();
			                	
		                    }else{
		                    	/*gán lượt người 2*/
		                		banCo.m_nCurrentPlayer = 2;
		                		/*thread bắt đầu đếm ngược*/
		                		mytt = new Progress_bar(rival_human.this);
			                	// The turn passes to player 2 before the new countdown starts, so
			                	// a timeout during it is charged to player 2.
			                	mytt.execute();
		                    }
	                    }else{
	                    	/*nếu là lượt người 2*/
	                    	banCo.m_matrixState[row][col] = 2;
		                    // Player 2's move follows the same steps as player 1's, but writes 2
		                    // and passes the turn back to player 1.
		                    banCo.m_flag[row][col] = 1;
		                    if(mytt!=null)if(mytt.getStatus().equals(AsyncTask.Status.RUNNING)){
		                    	mytt.cancel(true);
		                    	lblmsg.setText(banCo.countDownSeconds+"s");
		                		bar.setProgress(banCo.countDownSeconds);
		                    }
		                	if(banCo.TestGameFinish(banCo.m_matrixState, banCo.m_nRow, banCo.m_nCol)){
		                    	
		                    	Toast toast = new Toast(getApplication());
		                		toast.setView(layouttoast);
		                		TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
		                		tv.setText("Quân O thắng");
		                		ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
		                        image.setImageResource(R.drawable.secret);
			            		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			            		toast.setDuration(Toast.LENGTH_LONG);
			            		toast.show();
			            		banCo.setEnabled(false);
			            		thongbao.setText("Kỳ Thủ đi quân O thắng, có tiếp tục chơi?");
			            		// mở dialog
			            		finish_asyncTask = new Finish_AsyncTask(rival_human.this, banCo, layoutdialog, -1, null);
			            		finish_asyncTask.execute();
			                	
		                	}else{
		                		/*gán lượt người 1*/
		                		banCo.m_nCurrentPlayer = 1;
		                		/*thread bắt đầu đếm ngược*/
		                		mytt = new Progress_bar(rival_human.this);
			                	mytt.execute();
		                	}	            					                
	                    }
	                	System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ROW = "+ row + " Y = "+ col);
	                	banCo.invalidate();
	                    return true;
	                }
	            }catch(Exception e){
	            	// A tap past the last row or column indexes outside m_matrixState and throws,
	            	// and it lands here, so the touch is ignored and returns false.
	            	System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Exception = "+ e.toString());
	            }
	            // Also reached for actions other than down and up, which are not consumed.
	            return false;
			}
		});
		 	
	}

	@Override
	protected void onDestroy() {
		if(mytt!=null) mytt.cancel(true); // lượt đang đếm ngược không sống quá màn hình
		super.onDestroy();
	}

}
