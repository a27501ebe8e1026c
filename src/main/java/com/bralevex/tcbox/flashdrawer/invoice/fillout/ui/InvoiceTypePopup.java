/*
 * Drop-down popup, half the screen wide, that lists the invoice types the tax disk supports, minus
 * a denied set passed in by the caller. It writes the chosen type's short name into a title
 * TextView. Codes are mapped to display names through the paired AppConfig code and name arrays,
 * and only allowed codes with a known name enter the menu, sorted by name. selectedPosition drives
 * the check image in TypeListAdapter, and fpLxDm holds the current code. Only a tap on a menu row
 * notifies FpLxListeners; setType and setMenuTitle change the selection and title without
 * notifying.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fillout.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.base.widget.BasePopupWindow;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.base.widget.ObjectListAdapter;
import com.bralevex.tcbox.flashdrawer.base.widget.ViewFinder;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InvoiceTypePopup extends BasePopupWindow{
    private ListView listView;
    private HashMap<String, String > codeNames;
    /**
     * Allowed codes that have a display name, keyed by code. After construction, lookups between a
     * code and its menu entry go through this map rather than codeNames.
     */
    private HashMap<String, String> selectedCodeNames;
    private List<String> typeNames;

    /** 票种代码 */
    private String fpLxDm;

    private int lastIndex = -1;
    private TypeListAdapter typeAdapter;
    private ArrayList<FpLxListener> listeners = new ArrayList<>();
    private int selectedPosition = 0;
    private TextView titleView;

    public InvoiceTypePopup(Context context, TextView title, Set<String> deniedFpLxDms) {
        super(context);
        // titleView is assigned before initItems because initItems ends in setType, which can
        // write the title.
        this.titleView = title;
        initItems(deniedFpLxDms);
        bindItemClick();
    }

    public InvoiceTypePopup(Context context, TextView title) {
        this(context, title, new HashSet<String>());
    }

    protected void initItems(Set<String> deniedFpLxDms) {
        view = inflater.inflate(R.layout.pop_menu_layout, null);
        this.setContentView(view);

        int screenWidth = DisplayUtils.getScreenWidth(context);
        this.setWidth((int)(screenWidth * 0.5));
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listView = (ListView) view.findViewById(R.id.id_listview);

        List<String> supportedFpLxDms = BaseAppContext.getInstance().getTaxHostInfo().getTaxDiskInfo().getFpLxDmList();

        List<String> allowedFpLxDms = new ArrayList<>();
        // A null or empty denied set keeps every supported code; otherwise denied codes are
        // dropped and the rest keep their supported order.
        if(deniedFpLxDms == null || deniedFpLxDms.isEmpty()){
            allowedFpLxDms.addAll(supportedFpLxDms);
        }else{
            for(String code : supportedFpLxDms){
                if(deniedFpLxDms.contains(code)){
                    continue;
                }
                allowedFpLxDms.add(code);
            }
        }

        selectedCodeNames = new HashMap<>();
        typeNames = new ArrayList<>();

        this.codeNames = new HashMap<>();
        String[] typeCodeArray = AppConfig.INVOICE_TYPE_CODES;
        String[] typeNameArray = AppConfig.INVOICE_TYPE_NAMES;
        // The two arrays are paired by index, so entry i of the names array is the display name of
        // code i.
        for(int i = 0; i<typeCodeArray.length; i++){
            this.codeNames.put(typeCodeArray[i], typeNameArray[i]);
        }

        for(int i = 0; i < allowedFpLxDms.size(); i++){
            String code = allowedFpLxDms.get(i);
            String name = codeNames.get(code);
            // Codes without a name in AppConfig are left out of the menu, although allowedFpLxDms
            // still holds them when the default is picked below.
            if(name != null){
                selectedCodeNames.put(code, name);
                typeNames.add(name);
            }
        }
        // Sorting puts typeNames in String order, so menu positions do not follow the tax disk's
        // code order. selectedPosition is an index into this sorted list.
        Collections.sort(typeNames);

        typeAdapter = new TypeListAdapter(context, typeNames);
        listView.setAdapter(typeAdapter);

        String defFpLxDm = TaxDeviceSettings.getInstance().getFpLxDm();
        boolean isExist = containsCode(allowedFpLxDms, defFpLxDm);
        // Default choice: the code saved in TaxDeviceSettings if it is allowed, otherwise the
        // first allowed code, otherwise the fixed code "025".
        if(isExist){
            setType(defFpLxDm);
        }else{
            if(allowedFpLxDms.size() > 0){
                setType(allowedFpLxDms.get(0)); //选中第一项
            }else{
                setType("025");
            }
        }
    }

    private boolean containsCode(List<String> items, String code){
        boolean result = false;
        for(int i = 0; i<items.size(); i++){
            if(code.equals(items.get(i))){
                result = true;
                break;
            }
        }
        return result;
    }

    protected void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes typeNames, which is what the adapter shows, so codeOf turns the tapped
                // name back into a code.
                String type = typeNames.get(i);

                selectedPosition = i;
                typeAdapter.notifyDataSetChanged();

                setFpLxDm(codeOf(type));
                notifyFpLxChanged(fpLxDm);
                updateTitle(fpLxDm);
                dismiss();
            }
        });
    }

    public void setMenuTitle(String code){
        // The position is looked up in typeNames. A code without a menu entry leaves
        // selectedPosition as it was.
        String name = selectedCodeNames.get(code);
        int index = name == null ? -1 : typeNames.indexOf(name);
        if (index >= 0) {
            selectedPosition = index;
        }
        updateTitle(code);
        typeAdapter.notifyDataSetChanged();
    }

    /**卷票简称*/
    private String rollTitle(){
        String jpggdm= BaseAppContext.getInstance().getTaxContext()
                .getJpGgDm();
        // An unknown roll spec code falls back to a fixed placeholder title instead of null.
        String shortTitle = AppConfig.INVOICE_ROLL_SHORT_NAMES.get(jpggdm);
        if (shortTitle == null) {
            shortTitle = "未知卷票";
        }
        return shortTitle;
    }

    private String codeOf(String name) {
        String result = "";
        for(Map.Entry<String, String> entry : selectedCodeNames.entrySet()) {
            // Returns the code of the first entry, in HashMap order, whose name the given name
            // starts with. That order is unspecified when more than one name fits, and no match
            // gives an empty string.
            if(name.startsWith( entry.getValue())) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    public void setType(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        // The code is stored even when it has no menu entry. An empty or null code leaves both the
        // code and the selection untouched.
        setFpLxDm(code);
        String type = selectedCodeNames.get(code);
        // A code outside the menu moves the check image back to the first row and leaves the title
        // unchanged.
        if(type == null) {
            selectedPosition = 0;
            typeAdapter.notifyDataSetChanged();
            return;
        }
        for(int i=0; i < typeNames.size(); i++) {
            // Picks the first sorted name that the code's name starts with. That is the code's own
            // row unless another menu name is a prefix of it.
            if (type.startsWith(typeNames.get(i))) {
                selectedPosition = i;
                break;
            }
        }
        typeAdapter.notifyDataSetChanged();
        if(selectedCodeNames.get(code) != null) {
            updateTitle(code);
        }
    }

    private void updateTitle(String code) {
        String fullName;
        // The roll-ticket code takes its title from the current roll spec rather than from the
        // name table.
        if(AppConfig.FP_JUAN_PIAO.equals(code)) {
            fullName = rollTitle();
        } else {
            fullName = selectedCodeNames.get(code);
            // Names longer than three characters lose their first three; shorter names are shown
            // whole. Either way the title ends with " »".
            if(fullName.length() > 3) {
                fullName = fullName.substring(3, fullName.length());
            }
        }
        titleView.setText(fullName + " »");
    }


    class TypeListAdapter extends ObjectListAdapter<String> {

        public TypeListAdapter(Context context, List<String> mSource) {
            super(context, mSource);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if(convertView == null){
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.menu_item,null);
            }
            TextView nameView = (TextView) ViewFinder.get(view,R.id.id_left_name);
            ImageView imageView = (ImageView) ViewFinder.get(view,R.id.id_right_roll);
            // Only the row at selectedPosition shows the check image, which is why every selection
            // change is followed by notifyDataSetChanged.
            if(selectedPosition == i){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.INVISIBLE);
            }

            nameView.setTextColor(InvoiceTypePopup.this.context.getResources()
                    .getColor(R.color.color_text_Large));
            nameView.setText((CharSequence) getItem(i));
            return view;
        }
    }

    public void setFpLxDm(String fpLxDm) {
        this.fpLxDm = fpLxDm;
    }

    public String getFpLxDm() {
        return fpLxDm;
    }

    public void addListener(FpLxListener listener) {
        if(listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(FpLxListener listener) {
        if(listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    private void notifyFpLxChanged(String code) {
        // Listeners run in the order they were added, and a listener added twice is called twice.
        for(FpLxListener listener : listeners) {
            listener.onFpLxChanged(code);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void show(View anchor){
        showAsDropDown(anchor);
    }
}
