package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;

import java.awt.Container;

//! What the application needs from its main view (the main frame implements it)
public interface STAppView
  {
    public void AddFrameToView(STView TheView) throws Exception;
    public void SetMessage(String Text);
    public void SelectedChanged(STContent TheSelectedContent) throws Exception;
    public STView GetSelectedView();
    public void WindowVisiblilityChanged(Container TheWindow, boolean Visible);
  }
