/*
 * Stand-in for RongCloud IM's ConversationListFragment (not served by any registry): lists the
 * conversations kept on this device that have messages, under the cached user name or the target
 * id; a tap opens that private conversation. Uri parameters other than the host are ignored.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private final List<String> targets = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://" + uri.getHost()).buildUpon().appendPath("conversation").appendPath("private")
                        .appendQueryParameter("targetId", targets.get(position))
                        .appendQueryParameter("title", names.get(position)).build())));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        targets.clear();
        names.clear();
        for (String targetId : ConversationFragment.prefs(getActivity()).getAll().keySet()) {
            if (!ConversationFragment.load(getActivity(), targetId).isEmpty()) {
                UserInfo user = RongIM.getInstance().getUserInfo(targetId);
                targets.add(targetId);
                names.add(user == null ? targetId : user.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
