package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

//! Loads a native library (GDAL) once through an Initializer and records whether that worked
public class STLibraryLoader
  {
    public enum LOAD_STATUS { SUCCESSFUL, FAILED }

    /**
     * Null until the first load attempt, then SUCCESSFUL or FAILED for the rest of the run.
     */
    private static LOAD_STATUS Status=null;

    /**
     * Subclasses register their library in run() (the first call into a JNI class loads the native
     * library) and then call SetStatus(SUCCESSFUL).
     */
    public static class Initializer implements Runnable
      {
        private LOAD_STATUS InitializerStatus=LOAD_STATUS.FAILED;

        public void run()
          {
          }

        public void SetStatus(LOAD_STATUS New)
          {
            InitializerStatus=New;
          }
      }

    public static LOAD_STATUS GetStatus()
      {
        return Status;
      }

    /**
     * Runs the initializer on the first call only; a missing native library (UnsatisfiedLinkError)
     * is reported once and recorded as FAILED. Returns true when the library is loaded.
     */
    public static synchronized boolean LoadLibraries(Initializer TheInitializer)
      {
        if (Status==null)
          {
            try
              {
                TheInitializer.run();
                Status=TheInitializer.InitializerStatus;
              }
            catch (Throwable e)
              {
                Status=LOAD_STATUS.FAILED;
                STReport.Error("Sorry, the GDAL library could not be loaded (set java.library.path to the folder of libgdalalljni): "+e.getMessage());
              }
          }
        return Status==LOAD_STATUS.SUCCESSFUL;
      }
  }
