package com.zalletia.emylive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalletia.escreen.util.LogUtil;
import com.belnenex.businessclient.ClientInfo;
import com.belnenex.businessclient.ContextApp;
import com.belnenex.businessclient.PathEncoder;
import com.belnenex.clientpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Shows a just-taken photo and, depending on the "id" and "orientation" extras, rewrites the file
 * at imagePath as a mirrored or rotated JPEG before the user confirms or rejects it.
 */
public class PictureAcitvity extends Activity {

    private ImageView imageView = null;
    private ImageButton noButton;
    private ImageButton yesButton;
    private String imagePath;
    File imageFile;
    ContextApp appContext;
    private Bitmap rotatedBitmap; // 旋转后的图片
    private Bitmap displayBitmap; // 显示的图片
    private int orientation = 0;

    /**
     * Sends the line "auth", then storage path, session and label separated by spaces, closed by a
     * blank line; with no socket nothing is sent, and write errors are only printed.
     */
    static void sendAuth(ContextApp appContext, int push_session, String label) {
        Socket socket = appContext.getSocket();
        if (socket != null) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("auth\r\n").append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(" ").append(push_session).append(" ")
                    .append(label).append("\r\n\r\n");
                socket.getOutputStream().write(sb.toString().getBytes());
                appContext.getSocket().getOutputStream().flush();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * The payload is encoded directory, encoded device name, session and encoded files.toString(),
     * one per line, ending with a blank line; it goes out in pieces, each headed by "OpenImages",
     * the piece index and the piece count.
     */
    static void sendImageChunks(ContextApp appContext, String dir, List files, int push_session) {
        Socket socket = appContext.getSocket();
        if (socket != null) {

            try {
                StringBuilder sb = new StringBuilder();

                sb.append(PathEncoder.encode(dir)).append("\r\n");
                sb.append(PathEncoder.encode(ClientInfo.deviceName)).append("\r\n");
                sb.append(push_session).append("\r\n");
                sb.append(PathEncoder.encode(files.toString())).append("\r\n\r\n");

                int chunk = 0;
                String ss = sb.toString();
                LogUtil.info("传输数据大小：" + ss.length() + " - " + ss.getBytes().length);
                // Pieces are 1024 characters, not bytes: 2500 chars give count 3 (0-1023,
                // 1024-2047, 2048-2499); an exact multiple such as 2048 still gives 3, the last
                // piece empty.
                int count = ss.length() / 1024 + 1;
                // 按1024字符分块发送，最后一块不带结尾的空行
                while (chunk < count) {
                    // Only the last piece skips the extra blank line, because the payload's own
                    // closing blank line already ends it.
                    if (chunk == (count - 1)) {
                        String _toSend = new StringBuilder().append("OpenImages\r\n").append(chunk).append("\r\n").append(count).append("\r\n")
                            .append(ss.substring(chunk * 1024, ss.length())).toString();
                        byte[] to_send_final = _toSend.getBytes();
                        LogUtil.debug(chunk * 1024 + " -----> " + ss.length());
                        socket.getOutputStream().write(to_send_final);
                        socket.getOutputStream().flush();
                    } else {
                        String _toSend = new StringBuilder().append("OpenImages\r\n").append(chunk).append("\r\n").append(count).append("\r\n")
                            .append(ss.substring(chunk * 1024, (chunk * 1024) + 1024)).append("\r\n\r\n").toString();
                        byte[] to_send_final = _toSend.getBytes();
                        LogUtil.debug(chunk * 1024 + " -----> " + ((chunk * 1024) + 1023));
                        socket.getOutputStream().write(to_send_final);
                        socket.getOutputStream().flush();

                    }
                    chunk++;
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new, horizontally flipped bitmap; the input stays as it is.
     */
    public Bitmap mirror(Bitmap myBitmap) {
        Matrix matrix = new Matrix();// 创建操作图片用的矩阵对象
        matrix.postScale(-1, 1); // 水平翻转
        return Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
    }

    /**
     * Positive degrees turn clockwise; for 90 or 270 the width and height of the result swap.
     */
    public Bitmap rotate(Bitmap b, float degrees) {
        Matrix m = new Matrix();// 创建操作图片用的矩阵对象
        m.postRotate(degrees); // 顺时针旋转degrees角度
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    // 保存图片
    public void saveBytes(byte[] frame, String savePath) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(savePath));
        fos.write(frame);
        fos.flush();
        fos.close();
    }

    // 压缩图片
    public byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picture);

        appContext = (ContextApp) getApplication();

        String action = "com.belnenex.businessclient.intent.WEBSERVER";
        Intent webServerIntent = new Intent(action);
        webServerIntent.setPackage(getPackageName());
        startService(webServerIntent);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("name");
        // Any "id" other than 0 is mirrored for display, and orientation 0 saves that mirrored
        // bitmap; 90 and 270 mirror the saved file only when id is exactly 1.
        int front = intent.getIntExtra("id", 0);// 前后摄像头
        orientation = intent.getIntExtra("orientation", 0);

        // decodeFile yields null for a missing or unreadable file; the steps below assume a
        // bitmap.
        Bitmap picTaken = BitmapFactory.decodeFile(imagePath);
        if (front == 0) {
            displayBitmap = picTaken;// 后置默认显示
        } else {
            displayBitmap = picTaken;
            displayBitmap = mirror(displayBitmap);// 前置压缩前镜面显示
        }
        // 0 saves the displayed bitmap; 270 rewrites the file only for id 1; 90 saves it turned
        // upside down; any other value leaves the file untouched. The on-screen image is never
        // rotated.
        if (orientation == 0) {
            // 压缩后的图片
            try {
                saveBytes(toJpegBytes(displayBitmap), imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (orientation == 270) {
            if (front == 1) { // 前置镜像
                rotatedBitmap = mirror(picTaken);
                try {
                    saveBytes(toJpegBytes(rotatedBitmap), imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (orientation == 90) {
            // -180 gives the same picture as 180.
            rotatedBitmap = rotate(picTaken, -180);
            if (front == 1) { // 前置镜像
                rotatedBitmap = mirror(rotatedBitmap);
            }
            try {
                saveBytes(toJpegBytes(rotatedBitmap), imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        imageView = (ImageView) findViewById(R.id.imagesrc);
        imageView.setImageBitmap(displayBitmap);
        noButton = (ImageButton) this.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new RetakeClickListener(this));
        yesButton = (ImageButton) this.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new SingleFileClickListener(this));
    }

    @Override
    protected void onResume() {
        // imageFile is rebuilt from imagePath on every resume.
        imageFile = new File(imagePath);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        String action = "com.zalletia.intent.WEBSERVER";
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        stopService(intent);
    }

}
