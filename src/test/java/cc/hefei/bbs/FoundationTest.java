package cc.hefei.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.model.Face;
import cc.hefei.bbs.model.Shop;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.junit.Test;

public class FoundationTest extends AppTest {

    @Test
    public void appProcessStartsWithPrefsApiAndEmoticons() {
        // preferences: the defaults, and a stored value read back from the app's own file
        assertEquals("hf", app.getCity());
        assertEquals(20, app.getPostShowNum());
        app.setFontSize(18);
        assertEquals(18f, app.getSharedPreferences(app.getPackageName(), 0).getFloat("font_size", 0), 0);
        // one API object, aimed at the server through the proxy setting
        HttpApi api = app.getApi();
        assertSame(api, app.getApi());
        assertEquals(1, api.login("bob", "secret456").getResult());
        assertFalse(app.isReady());
        assertTrue(ImageLoader.getInstance().isInited());
        // 86 emoticons, each code bound to its own drawable
        List<Face> faces = app.getFaceList();
        assertEquals(86, faces.size());
        assertEquals("[em01]", faces.get(0).getKey());
        assertEquals(R.drawable.em01, faces.get(0).getVal());
        assertEquals("[3g34]", faces.get(85).getKey());
        assertEquals(R.drawable.n3g34, faces.get(85).getVal());
        for (Face f : faces) {
            assertNotNull(f.getKey(), app.getResources().getDrawable(f.getVal()));
        }
    }

    /** ReflectUtil.copy, which fills every bean the API hands back, by field name. */
    @Test
    public void jsonIsCopiedIntoBeansByFieldName() throws Exception {
        Shop shop = (Shop) ReflectUtil.copy(Shop.class, new JSONObject(
                "{\"s_id\":12,\"s_grade\":\"4.5\",\"s_isunion\":\"1\",\"u_isfaved\":\"\","
                + "\"s_name\":null,\"s_aveprice\":\"30\",\"unknown\":1}"));
        assertEquals("12", shop.getS_id());          // number into a String field of the superclass
        assertEquals(4.5f, shop.getS_grade(), 0);     // numeric text into float
        assertEquals(1, shop.getS_isunion());         // numeric text into int
        assertEquals(0, shop.getU_isfaved());         // empty text leaves the default
        assertEquals(null, shop.getS_name());         // null leaves the default
        assertEquals("30", shop.getS_aveprice());     // the subclass's own field

        CommonResultInfo info = (CommonResultInfo) ReflectUtil.copy(CommonResultInfo.class,
                new JSONObject("{\"result\":\"1\",\"msg\":\"好\",\"data\":{\"a\":[1,2]}}"));
        assertEquals(1, info.getResult());
        assertEquals("好", info.getMsg());
        assertEquals(new JSONObject("{\"a\":[1,2]}").toString(), info.getData()); // object as its JSON text
    }
}
