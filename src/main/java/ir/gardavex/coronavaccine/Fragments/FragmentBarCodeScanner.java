package ir.gardavex.coronavaccine.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import ir.gardavex.coronavaccine.R;

import java.util.Collections;

/**
 * QR scanner of the Home screen. The text of the card's QR code goes back to FragmentHome, which
 * checks it like a typed link: the same request with the stored user and the same result sheet.
 */
public class FragmentBarCodeScanner extends Fragment implements BarcodeCallback {

    BarcodeView barcodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_code_scanner, container, false);
        barcodeView = view.findViewById(R.id.bv_barCodeScanner_scanner);
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        barcodeView.decodeSingle(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Bundle data = new Bundle();
        data.putString("link", result.getText());
        getParentFragmentManager().setFragmentResult("barCode", data);
        getParentFragmentManager().popBackStack();
    }
}
