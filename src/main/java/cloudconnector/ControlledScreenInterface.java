package cloudconnector;

//Implement this screen interface to set screen parent    

public interface ControlledScreenInterface {
   //This method will allow screens to receive their parent. 
    //Providing them bidirectional inter screen communication
	public void setScreenParent_Interface(ScreensController screenPage);
}
