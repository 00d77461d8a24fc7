/*
 * Runs one networked match in which the board view banCo, a turn timer and a chat list share this
 * fragment. Moves, names and chat lines are written to the ChatManager as text bytes, while
 * pushData, pushname and testFinish take the peer's text. A local tap stores 1 in the touched
 * cell, sends "(data)X<row>Y<col>", passes the turn to player 2 and restarts the timer; pushData
 * applies the peer's move as 2 and hands the turn back. Each move cancels the running
 * Progress_bar, and a TextWatcher on lblmsg ends the game for whoever holds the turn when the text
 * reaches 1s. setChatManager must be called before the name dialog from onCreateView is answered,
 * since its buttons write to chatManager without a null check.
 */
package com.belrelix.caroforhd;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the game board and the chat interface for a Wi-Fi match.
 */
public class WiFiChatFragment extends Fragment {

    private View view;
    private Button yes, no;
    private View layouttoast,layoutdialog;
    private ChatManager chatManager;
    private TextView chatLine;
    private ListView listView;
    private Button cancel;
    private Button login;
    private TextView name1,name2,thongbao;
    private EditText editText;
    /**
     * Set true on every move; testFinish returns to the menu only while it is true.
     */
    Boolean flag=true;
    Handler handler;
    TextView lblmsg;
    ProgressBar bar;
    /**
     * Countdown for the current turn, replaced by a new task after each move that does not end the
     * game.
     */
    Progress_bar  mytt;
    private BanCo banCo;
    Finish_AsyncTask finish_asyncTask ;

   ChatMessageAdapter adapter=null;
    /**
     * Backing list for adapter: ArrayAdapter.add appends to it and getView reads it by position.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * Cell indexes parsed from the last incoming move, or -1 when none is pending; pushData resets
     * them after applying a move.
     */
    int x =-1,y=-1;

       /*======================== Phương thức chức năng =================================*/
    /*=========================Custom đối thoại người login=============================*/
    public void customDialog() {
        // Asks for a player name in a dialog that ignores outside touches; both buttons show the
        // chosen name locally and send it as "(name)" plus the name, and Cancel uses a fixed
        // default name.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        dialog.setCanceledOnTouchOutside(false);//Không cho phép ấn biên bên ngoài
        dialog.setContentView(R.layout.dialog);
        login = dialog.findViewById(R.id.btnLoginLL);
        cancel = dialog.findViewById(R.id.btnClearLL);
        editText = dialog.findViewById(R.id.txtUsername);
        dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name1.setText(editText.getText().toString());
                String temp = "(name)" + name1.getText().toString();
                chatManager.write(temp.getBytes());
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name1.setText("Ẩn Danh");
                String temp = "(name)" + name1.getText().toString();
                chatManager.write(temp.getBytes());
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Strips the six-character "(name)" prefix, so "(name)abc" shows abc as the opponent's name;
     * empty text is ignored.
     */
    public void pushname(String string){
        if (string.length() > 0) {
            name2.setText(string.substring(6));
        }
    }

    /**
     * Acts only when the text after the first six characters is exactly "no": it opens
     * Main2Activity and shows a toast that the opponent left.
     */
    public void testFinish(String string) {
        if (string.substring(6).equals("no"))
        {
            if(     flag == true) {
                Intent i= new Intent(getActivity(),Main2Activity.class);
                startActivity(i);
                Toast.makeText(getActivity(), name2.getText().toString() + " đã thoát", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Parses a peer move "(data)X<first index>Y<second index>" in which the first index has one or
     * two digits, and the character at index 8 decides which. For "(data)X3Y12" index 8 is Y, so
     * x=3 and y=12; for "(data)X10Y4" index 8 is 0, so x=10 from indexes 7 and 8 and y=4 from
     * index 10 on.
     */
    public void pushData(String string) {
        flag=true;
        if (string.substring(8,9).equals("Y")) {
            x = Integer.parseInt(string.substring(7, 8));
            y = Integer.parseInt(string.substring(9));
        } else {
            x = Integer.parseInt(string.substring(7, 9));
            y = Integer.parseInt(string.substring(10));
        }



        // The coordinates come from the peer, so they are range-checked before indexing, and a
        // move on an occupied cell is dropped.
        if (x >= 0 && y >= 0 && x < banCo.m_matrixState.length && y < banCo.m_matrixState[x].length) {
            if (banCo.m_matrixState[x][y] == 0)//nếu ô đó trống
            {


                banCo.resetFlag();
                // The peer's stones are 2, the local player's 1, and empty cells 0.
                banCo.m_matrixState[x][y] = 2;//  đánh vào ma trận trạng thái
                banCo.m_flag[x][y] = 1;//đánh vào mảng cờ



                // The peer's move ends this turn's countdown: the task is cancelled and lblmsg and
                // bar go back to the full count.
                if (mytt != null) {
                    //hủy time
                    if (mytt.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        mytt.cancel(true);
                        lblmsg.setText(BanCo.countDownSeconds + "s");
                        bar.setProgress(BanCo.countDownSeconds);
                    }
                }
                // When TestGameFinish reports true right after the peer's move, the local side is
                // shown You Lose.
                if (banCo.TestGameFinish(banCo.m_matrixState, banCo.m_nRow, banCo.m_nCol) == true) //kiểm tra kết thúc game chưa
                {
                    //hủy time
                    if (mytt != null) {
                        //hủy time
                        if (mytt.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            mytt.cancel(true);
                            lblmsg.setText(BanCo.countDownSeconds + "s");
                            bar.setProgress(BanCo.countDownSeconds);
                        }
                    }
                    Toast toast = new Toast(getActivity());
                    toast.setView(layouttoast);
                    TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
                    tv.setText("You Lose");
                    ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
                    image.setImageResource(R.drawable.cry);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    // The board is disabled and Finish_AsyncTask is started with the shared
                    // finish-dialog layout.
                    banCo.setEnabled(false);
                    thongbao.setText("Bạn thua, có tiếp tục chơi?");
                    finish_asyncTask = new Finish_AsyncTask(getActivity(), banCo, layoutdialog, 1, chatManager);
                    finish_asyncTask.execute();
                } else {
                    // Otherwise the turn passes to the local player (1) and a fresh countdown
                    // starts.
                    banCo.m_nCurrentPlayer = 1;
                    mytt = new Progress_bar(getActivity());
                    mytt.execute();
                }
                banCo.invalidate(); //vẽ lại View
                y = -1; //đặt lại vị trí click
                x = -1;
            }

        }
    }

    public void setChatManager(ChatManager obj) {
        chatManager = obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         // activity_main holds the board, chat and timer views; the toast and finish-dialog
         // layouts are inflated once here and reused for every result.
         view = inflater.inflate(R.layout.activity_main, container, false);
        layouttoast=inflater.inflate(R.layout.custom_toast,
                view.findViewById(R.id.custom1));
        chatLine = view.findViewById(R.id.txtChatLine);
        listView=view.findViewById(R.id.listview);
        bar=view.findViewById(R.id.progressBar1);
        lblmsg=view.findViewById(R.id.textView1);
        banCo=view.findViewById(R.id.banco);
        name1=view.findViewById(R.id.name1);
        name2=view.findViewById(R.id.name2);
        adapter=new ChatMessageAdapter(getActivity(), android.R.id.text1, items);
        listView.setAdapter(adapter);

        layoutdialog=inflater.inflate(R.layout.dialog_finish,view.findViewById(R.id.dialogfinish));
        thongbao=layoutdialog.findViewById(R.id.txtthongbao);




        customDialog();
        banCo.initTable();

        view.findViewById(R.id.button1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (chatManager != null) {
                            // The peer gets the line prefixed with the local name, while the local
                            // list shows it prefixed "Me: ", which getView renders in the normal
                            // style.
                            String ten = name1.getText().toString() + ": "+ chatLine.getText().toString();
                            chatManager.write(ten.getBytes());
                            // add code show mesage to list
                           pushMessage("Me: "+chatLine.getText().toString());
                            chatLine.setText("");

                            chatLine.clearFocus();

                        }
                    }
                });
        lblmsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Drops the trailing character and parses the rest, so "7s" gives 7; text that is
                // not digits plus one character makes parseInt throw.
                int time= Integer.parseInt(s.toString().substring(0, s.toString().length()-1));
                // 1 is the last value Progress_bar publishes, so reaching it means the turn ran
                // out. Resetting the text below fires this watcher again, this time with the full
                // count.
                if(time==1)
                {

                    lblmsg.setText(BanCo.countDownSeconds + "s");
                    bar.setProgress(BanCo.countDownSeconds);

                    Toast toast = new Toast(getActivity());
                    toast.setView(layouttoast);
                    // Whoever held the turn when time ran out loses, and player 1 is the local
                    // side.
                    if(banCo.m_nCurrentPlayer==1)
                    {
                        TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
                        tv.setText("You Lose");
                        ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
                        image.setImageResource(R.drawable.cry);
                        thongbao.setText("Ban Thua, có tiếp tục chơi?");
                    }
                    else {
                        TextView tv = layouttoast.findViewById(R.id.custom_toast_message);
                        tv.setText("You Win");
                        ImageView image = layouttoast.findViewById(R.id.custom_toast_image);
                        image.setImageResource(R.drawable.secret);
                        thongbao.setText("Ban thắng, có tiếp tục chơi?");
                    }
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();

                    banCo.setEnabled(false);

                    finish_asyncTask=new Finish_AsyncTask(getActivity(),banCo,layoutdialog,1,chatManager);
                    finish_asyncTask.execute();



                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.banco).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Consuming ACTION_DOWN is what lets the view deliver the matching ACTION_UP.
                    case MotionEvent.ACTION_DOWN:
                        return true;

                    case MotionEvent.ACTION_UP:
                        try {
                            int x, y; //vị trí của chuột nhấn
                            x = (int) event.getX();
                            y = (int) event.getY();
                            // Subtracting the 8-pixel margin and dividing by the cell size gives
                            // the column: with m_nCellSize 40, x=130 maps to 122/40 = 3. Integer
                            // division truncates toward zero, so a tap inside the margin, such as
                            // x=3, still maps to 0.
                            x = (x - 8) / banCo.m_nCellSize; //chuyển về ô cờ, m_nCellSize là size của ô cờ
                            y = (y - 8) / banCo.m_nCellSize;
                            // Rows are indexed by y and columns by x; a tap outside the matrix
                            // throws, and the catch below returns false.
                            if (banCo.m_matrixState[y][x] != 0)//nếu ô đó đã có quân
                            {
                                return true;
                            }
                            //Xử lý cho người đánh 1
                            if(banCo.m_nCurrentPlayer==1)
                            {
                                // Reached only on player 1's turn; during the peer's turn a tap on
                                // an empty cell just redraws.
                                banCo.resetFlag();//set lai m_flag
                                banCo.m_matrixState[y][x] = 1;//  đánh vào ma trận trạng thái
                                banCo.m_flag[y][x] = 1;//đánh vào mảng cờ
                                // Row first, then column, matching how pushData reads x as the
                                // first matrix index: row 3, column 12 is sent as "(data)X3Y12".
                                String sendData = "(data)X" + y + "Y" + x;
                                chatManager.write(sendData.getBytes());

                                flag=true;

                                if (mytt != null) {
                                    //hủy time
                                    if (mytt.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                        mytt.cancel(true);
                                        lblmsg.setText(BanCo.countDownSeconds + "s");
                                        bar.setProgress(BanCo.countDownSeconds);
                                    }
                                }

                                // When TestGameFinish reports true right after the local move, the
                                // local side is shown You Win.
                                if(banCo.TestGameFinish(banCo.m_matrixState,banCo.m_nRow,banCo.m_nCol)==true) //kiểm tra kết thúc game chưa
                                {
                                    Toast toast = new Toast(getActivity());
                                    toast.setView(layouttoast);
                                    TextView tv=layouttoast.findViewById(R.id.custom_toast_message);
                                    tv.setText("You Win");
                                    ImageView image=layouttoast.findViewById(R.id.custom_toast_image);
                                    image.setImageResource(R.drawable.secret);

                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.show();
                                    banCo.setEnabled(false);
                                    thongbao.setText("Bạn thắng, có tiếp tục chơi?");
                                    finish_asyncTask=new Finish_AsyncTask(getActivity(),banCo,layoutdialog,1,chatManager);
                                    finish_asyncTask.execute();
                                }

                                else
                                {
                                    // Hands the turn to the peer and starts a new countdown, which
                                    // the watcher then counts against player 2.
                                    banCo.m_nCurrentPlayer = 2;
                                     mytt=new Progress_bar(getActivity());
                                    mytt.execute();
                                }
                            }

                            banCo.invalidate(); //vẽ lại View
                            return true;
                        } catch (Exception ex) {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Exception = "
                                    + ex.toString());
                            return false;
                        }

                    default:
                        break;
                }

                return false;
            }
        });



        // Sets bar and lblmsg from msg.arg1 and swallows any exception from the update. Setting
        // lblmsg also runs the TextWatcher, so an arg1 of 1 ends the game.
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try{
                    int ii=msg.arg1;
                    bar.setProgress(ii);
                    lblmsg.setText(ii + "s");
                }catch(Exception ex)
                {

                }
            }
        };

        return view;
    }

    @Override
    public void onDestroy() {
        if (mytt != null) mytt.cancel(true); // lượt đang đếm ngược không sống quá màn hình
        super.onDestroy();
    }

    public void pushMessage(String readMessage) {

        adapter.add(readMessage);
        adapter.notifyDataSetChanged();
    }
    /**
     * Renders chat lines from the fragment's items list and reuses rows; lines starting with "Me:
     * " get the normalText style and all others boldText.
     */
    public  class ChatMessageAdapter extends ArrayAdapter<String>
    {
        List<String> messages=null;

        public ChatMessageAdapter(Context context, int textViewResourceId,List<String> items) {
            super(context, textViewResourceId, items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView textView=null;
            String message=items.get(position);

            if(message!=null && !message.isEmpty())
            {
                textView=convertView.findViewById(android.R.id.text1);
                if(textView!=null)
                {
                    textView.setText(message);
                    if(message.startsWith("Me: "))
                    {
                        textView.setTextAppearance(getActivity(), R.style.normalText);
                    }
                    else{
                        textView.setTextAppearance(getActivity(), R.style.boldText);
                    }
                }
            }

            return convertView;
        }

    }

    /**
     * Declares a single getHandler accessor that returns an android.os.Handler.
     */
    public interface MessageTarget {
        public Handler getHandler();
    }

}
