package com.privetra.fui.bz.social.main.profile.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.main.profile.ProfileScreens;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Another user's avatar tapped on their profile opens the preview of that picture with a save option; saving
 * writes the picture to the download folder tagged with that user's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PreviewAvatarActivityTest {

    @Test
    public void otherUsersAvatarPreviewSavesTagged() throws Exception {
        StandIn.signIn("57001");
        UserEntity other = ProfileScreens.otherUser("57002", "Eve");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        StandIn.server().putFile("57002/a.png", png.toByteArray());
        other.avatar = StandIn.url() + "/files/57002/a.png";
        ProfileActivity profile = ProfileScreens.open(other);
        profile.findViewById(R.id.p_a).performClick();

        PreviewAvatarActivity preview = Robolectric.buildActivity(PreviewAvatarActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        ImageView shown = preview.findViewById(R.id.preview_a);
        assertTrue(StandIn.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40));
        TextView option = preview.findViewById(R.id.avatar_option);
        assertEquals(View.VISIBLE, option.getVisibility());
        assertEquals(preview.getString(R.string.avatar_save), option.getText().toString());

        File dir = FilePaths.getDownloadDir(preview);
        option.performClick();
        File[] saved = dir.listFiles();
        assertTrue(saved != null && saved.length == 1);
        assertEquals("57002", new ExifInterface(saved[0].getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID));
    }
}
