package com.garmin.android.apps.outdoor.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * This class is used to display the contents of a specified license file
 * in a dialog.
 */
public class LicenseDialogFragment extends DialogFragment{
  /**
   * This is held statically rather than in fragment arguments, so every instance shows the title
   * most recently passed to newInstance(String).
   */
  private static String pageTitle;
  
  public static DialogFragment newInstance(){
    DialogFragment instance = new LicenseDialogFragment();
    return instance;
  }
  
  /**
   * This is used to vend an instance of this fragment type to the caller.
   * 
   * @param pageTitle
   *          Used as the dialog title and to retrieve the 
   *          correct license file.
   * @return
   *          The instance of the created dialog.
   */
  public static DialogFragment newInstance(String pageTitle) {
    DialogFragment instance = new LicenseDialogFragment();
    LicenseDialogFragment.pageTitle = pageTitle;
    return instance;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstance){
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
    builder.setTitle(pageTitle);
    
    String filePath = createFileName(pageTitle);      
    String licenseInfo = this.retrieveLicenseInfo(filePath);
    
    builder.setMessage(licenseInfo);
    
    return builder.create();
  }
  
  /**
   * Given a target file, attempt to locate the file within the assets folder, and
   * if present, retrieve the contents and return them in a string format.
   * 
   * @param filePath
   *          The path and name of the target file.
   * @return rawFileData
   *          The contents of the input file as a string.
   */
  private String retrieveLicenseInfo(String filePath){    
    String rawFileData = "";
    InputStream file;
    
    AssetManager assetLocator = this.getResources().getAssets();
    
    // attempt to open the specified file
    try {
      file = assetLocator.open(filePath);
      
      // "\\A" matches only at the start of input, so next() returns the whole stream as one token.
      Scanner sc = new Scanner(file).useDelimiter("\\A");
      rawFileData = sc.next();
      
    } catch (IOException e) {
      e.printStackTrace();
      // A missing asset leaves the message empty, and the dialog still opens with its title.
      return rawFileData;
    }
        
    return rawFileData;
  }
  
  /**
   * This is used to produce the correct file location given an input
   * file name and require format.
   * 
   * @param fileName
   *          The target file name.
   * 
   * @return finalFileName
   *          The correctly formatted file name for the
   *          target asset.
   */
  private String createFileName(String fileName){    
    String finalFileName = fileName;
    final String filePath = "Copyrights/";
    
    // file names have no spaces or capitals
    if(finalFileName.contains(" ")){
      finalFileName = finalFileName.replaceAll(" ", "_");
    }
    
    // Asset names are expected to be lowercase with underscores for spaces.
    finalFileName = finalFileName.toLowerCase();
    
    finalFileName = finalFileName.concat(".txt");
    
    return filePath.concat(finalFileName);
  }
}
