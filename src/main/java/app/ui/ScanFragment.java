/*
 * Runs the camera barcode scanner and manages the camera permission, the torch and keeping the
 * screen on. onViewCreated calls setUpScanner, which starts continuous decoding into scanCallback,
 * wires the flash and permission buttons and shows a hint when the permission is missing; then it
 * requests the permission, and the answer goes to onPermissionResult. A decoded result is given a
 * ScanResult category by barcode format, parsed and displayed by ResultParser, and the host
 * MainActivity is asked to reload its history; scanHandled limits this to one result per resume.
 * possibleResultPoints turns keep-screen-on on and off through MainActivity, and toggleTorch
 * ignores taps for 2 s after a toggle.
 */
package app.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import app.model.ScanResult;
import app.result.parser.ResultParser;
import com.google.zxing.ResultPoint;

import com.dranotia.qrcodereader.activities.MainActivity;
import com.dranotia.qrcodescanner.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanFragment extends Fragment implements View.OnClickListener
{ private DecoratedBarcodeView barcodeView;
  private Button flashButton;
  private TextView permissionInfo;
  private Button permissionButton;
  /**
   * Mirrors the state reported by the torch listener, not the state requested in toggleTorch.
   */
  private boolean torchOn;
  /**
   * Set when the settings screen is opened and read once by the next onResume.
   */
  private boolean returnedFromSettings = false;
  /**
   * Time in ms of the last frame that had result points.
   */
  private long lastFrameTime;
  /**
   * Written on the Timer thread and read on the main thread; volatile makes the timer's write
   * visible to the next tap.
   */
  private volatile boolean torchToggleEnabled;
  private boolean scanHandled;
  private ViewGroup rootView;
  private Timer torchToggleTimer;

  private BarcodeCallback scanCallback = new BarcodeCallback()
  { @Override
    public void barcodeResult(BarcodeResult result)
    { if(result.getText() != null)
      { // handle only the first result until the fragment is resumed again
        if(scanHandled)
          return;

        scanHandled = true;

        switch(result.getBarcodeFormat())
        { case QR_CODE:
            showResult(result.getText(), ScanResult.Category.CATEGORY_QR_CODE);
            break;

          case EAN_13:
            showResult(result.getText(), ScanResult.Category.CATEGORY_EAN_13);
            break;

          case EAN_8:
            showResult(result.getText(), ScanResult.Category.CATEGORY_EAN_8);
            break;

          case UPC_A:
            showResult(result.getText(), ScanResult.Category.CATEGORY_UPC_A);
            break;

          case CODE_39:
            showResult(result.getText(), ScanResult.Category.CATEGORY_CODE_39);
            break;

          case CODE_128:
            showResult(result.getText(), ScanResult.Category.CATEGORY_CODE_128);
            break;

          // Any format not listed above is treated as a QR code.
          default:
            showResult(result.getText(), ScanResult.Category.CATEGORY_QR_CODE);
            break;
        }

        // The cast requires the host activity to be MainActivity.
        if(getActivity() != null)
        { ((MainActivity) getActivity()).reloadHistory(); }
      }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> list)
    { try
      { MainActivity activity;
        activity = (MainActivity) getActivity();

        // While a change is pending, the frame is skipped and lastFrameTime is left unchanged.
        if(activity.getKeepScreenOnPending())
        { return; }

        // Detection starts at the first frame with points; it stops only after a frame without
        // points comes more than 10000 ms (10 s) after the last frame with points.
        long now = System.currentTimeMillis();
        if(list.size() > 0)
        { lastFrameTime = now;
          if(!activity.getKeepScreenOn())
          { activity.enableKeepScreenOn(); }
        }
        else
        { if(activity.getKeepScreenOn() && (now - lastFrameTime) > 10000)
          { activity.disableKeepScreenOn(); }
        }
      }
      catch(Exception e)
      { e.printStackTrace(); }
    }
  };

  /**
   * Does nothing while torchToggleEnabled is false, so taps within 2000 ms of a toggle are
   * ignored.
   */
  private void toggleTorch()
  { if(torchToggleEnabled)
    { if(torchOn)
      { barcodeView.setTorchOff(); }
      else
      { barcodeView.setTorchOn(); }

      torchToggleEnabled = false;

      torchToggleTimer = new Timer();
      // The flag is set again from the timer's own thread after 2 s; each toggle makes a new
      // Timer, which ends its thread there.
      torchToggleTimer.schedule(new TimerTask()
      { @Override
        public void run()
        { torchToggleTimer.cancel();
          torchToggleEnabled = true;
        }
      }, 2000);
    }
  }

  /**
   * Must run after onCreateView, since the permission views are read from rootView; the scanner
   * and flash button come from the activity's view tree.
   */
  private void setUpScanner()
  { torchToggleEnabled = true;

    barcodeView = getActivity().findViewById(R.id.barcode_scanner);
    barcodeView.decodeContinuous(scanCallback);
    barcodeView.getStatusView().setVisibility(View.GONE); // get rid of zxing status text

    // init torch
    barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener()
    { @Override
      public void onTorchOff()
      { Log.d("QRCodeScanner", "onTorchOff");

        flashButton.setBackgroundResource(R.drawable.ico_light_off);
        torchOn = false;
      }

      @Override
      public void onTorchOn()
      { Log.d("QRCodeScanner", "onTorchOn");

        flashButton.setBackgroundResource(R.drawable.ico_light_on);
        torchOn = true;
      }
    });

    flashButton = getActivity().findViewById(R.id.flash_btn);
    flashButton.setOnClickListener(this);

    // hide flash button when the device has no flash
    if(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
    { flashButton.setVisibility(View.GONE); }

    permissionInfo = rootView.findViewById(R.id.permission_info);
    permissionButton = rootView.findViewById(R.id.permission_button);
    permissionButton.setOnClickListener(this);

    // Only shows the hint; onViewCreated makes the permission request after this returns.
    if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
    { permissionInfo.setVisibility(View.VISIBLE);
      permissionButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A refusal opens the settings dialog and leaves the hint and the retry button visible.
   */
  private void onPermissionResult(Boolean granted)
  { if(granted)
    { barcodeView.resume();

      permissionInfo.setVisibility(View.GONE);
      permissionButton.setVisibility(View.GONE);
    }
    else
    { showPermissionDialog();

      permissionInfo.setVisibility(View.VISIBLE);
      permissionButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Opens this app's details page in system settings, outside the back stack and recents; the flag
   * set afterwards makes the next onResume check the permission again.
   */
  private void openAppSettings(DialogInterface dialog, int id)
  { Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(Uri.parse("package:" +  getContext().getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    getActivity().startActivity(intent);

    returnedFromSettings = true;
  }

  private void showResult(String result, ScanResult.Category category)
  { ResultParser p = new ResultParser(result,false);

    p.display(getActivity(), category);
  }

  /**
   * The dialog cannot be dismissed by tapping outside it or pressing back; Cancel leaves the hint
   * in place.
   */
  private void showPermissionDialog()
  { AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.permissions_dialog);
    builder.setPositiveButton(R.string.settings, (dialog, id) -> openAppSettings(dialog, id));
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    { @Override
      public void onClick(DialogInterface dialog, int id) { } });

    Dialog permissionDialog = builder.create();
    permissionDialog.setCancelable(false);
    permissionDialog.show();
  }

  @Override
  public void onClick(View v)
  { if(v.getId() == R.id.flash_btn)
    { if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
      { toggleTorch(); }
    }
    else if(v.getId() == R.id.permission_button )
    { permissionLauncher.launch(Manifest.permission.CAMERA); }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
  { // inflate
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scan, container, false);

    return rootView;
  }

  @Override
  public void onPause()
  { super.onPause();

    barcodeView.pause();
  }

  @Override
  public void onResume()
  { super.onResume();

    // Lets the next decoded result through after the fragment comes back.
    scanHandled = false;

    if(returnedFromSettings)
    { returnedFromSettings = false;
      // After settings, the hint is shown again or hidden based on the current permission, and the
      // scanner resumes only when it is granted.
      if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
      { permissionInfo.setVisibility(View.VISIBLE);
        permissionButton.setVisibility(View.VISIBLE);
      }
      else
      { // permission was granted by user
        permissionInfo.setVisibility(View.GONE);
        permissionButton.setVisibility(View.GONE);

        barcodeView.resume();
      }
    }
    else
    { if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
      { barcodeView.resume(); }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  { super.onViewCreated(view, savedInstanceState);

    setUpScanner();

    // request runtime permissions
    if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
    { permissionLauncher.launch(Manifest.permission.CAMERA); }
  }

  /**
   * Registered as a field initializer, so registration happens when the fragment is constructed,
   * before it is created, as the Activity Result API requires.
   */
  private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
          new ActivityResultContracts.RequestPermission(),
          isGranted -> onPermissionResult(isGranted)
    );

  /**
   * Only requests the change; torchOn is cleared later by the torch listener.
   */
  public void turnOffTorch()
  { if(torchOn)
    { barcodeView.setTorchOff(); }
  }
}
