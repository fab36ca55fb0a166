/*
 * Adapter for a side-menu list that keeps its entries in an internal string list and draws every
 * row from the same empty-menu layout. The list starts empty, so until entries are added getCount
 * reports zero and no rows are shown.
 */
package pe.solnonia.colegiosfap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import pe.solnonia.colegiosfap.R;

public class AdapterMenuLateralVacio extends BaseAdapter {

    private LayoutInflater vi;
    private ArrayList<String> arrayopcionesmenu = new ArrayList<>();

    public AdapterMenuLateralVacio(Context context){
        vi = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayopcionesmenu.size();
    }

    @Override
    public Object getItem(int posicion) {
        return arrayopcionesmenu.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        return posicion;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup viewGroup) {
        // Each call inflates the layout anew with no parent, whatever the position, so rows show
        // nothing from the list.
        view = vi.inflate(R.layout.adapter_menu_vacio, null);
        return view;
    }

}
