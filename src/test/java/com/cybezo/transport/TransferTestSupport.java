package com.cybezo.transport;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cybezo.AppTestSupport;
import com.cybezo.model.Item;

import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Signs alice in before each test.
 */
public abstract class TransferTestSupport extends AppTestSupport {

    @Before
    public void signInAlice() {
        signIn("alice@cybezo.test", "alice123");
    }

    /** The item as the server sends it to its owner. */
    protected static Item serverItem(String name) {
        JSONObject json = server.findItem(name);
        return json.toJavaObject(Item.class);
    }

    protected File localFile(String name, String content) throws IOException {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    protected static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Lays the screen out as the system would, so lists create their rows. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
