package com.midenix.familylibrary.familyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.midenix.familylibrary.data.AppDataRepository;
import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.network.ApiClient;
import com.midenix.familylibrary.network.FamilyApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class FamilyPresenterImplTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the last state the presenter gave each of the three views. */
    private static class View implements FamilyContract.FamilyView {
        boolean loading, noNetwork, content;
        List<AppInfo> apps;

        @Override
        public void setPresenter(FamilyContract.FamilyPresenter presenter) {
        }

        @Override
        public void setNoNetworkVisible(boolean visible) {
            noNetwork = visible;
        }

        @Override
        public void setLoadingVisible(boolean visible) {
            loading = visible;
        }

        @Override
        public void setContentVisible(boolean visible) {
            content = visible;
        }

        @Override
        public void showApps(List<AppInfo> appInfos) {
            apps = appInfos;
        }

        @Override
        public void showError(String err) {
        }
    }

    @Test
    public void showsTheServersFamilyApps() throws Exception {
        final View view = new View();
        new FamilyPresenterImpl(new AppDataRepository(context), view).start();
        server.waitFor(() -> view.apps != null);

        assertTrue(view.content);
        assertFalse(view.loading || view.noNetwork);
        assertEquals(3, view.apps.size());
        assertEquals("com.example.family.launcher", view.apps.get(0).getPackageName());
        assertEquals("Family Launcher", view.apps.get(0).getTitle());
        assertEquals("https://api.familyapps.example/files/family/launcher.png", view.apps.get(0).getIconUrl());
        Map<String, String> asked = server.received("/app_family").get(0).params;
        assertEquals(context.getPackageName(), asked.get("appId"));
        assertTrue(asked.containsKey("osv") && asked.containsKey("timestamp"));
    }

    @Test
    public void showsNoNetworkWhenTheServerAnswersAnErrorCode() throws Exception {
        final View view = new View();
        new FamilyPresenterImpl(() -> ApiClient.getInstance().createService(FamilyApi.class)
                .getFamilyApps("no_such_list", new HashMap<String, Object>()), view).start();
        server.waitFor(() -> view.noNetwork);

        assertFalse(view.loading || view.content);
        assertEquals(null, view.apps);
    }
}
