/*
 * Shows a hold notice above a CANCEL button, whose listener calls the Controller's reboot.
 */
package Screens;

import Internal.Common;
import Internal.Controller;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomerWaitScreen implements Screen
{
    /**
     * The center tag centres both lines of the notice, and br splits it into two lines.
     */
    private static final String INFO_LABEL = "<html><center>All Representitives are Busy at the Moment.<br>Please Hold.</center>";
    private static final String CANCEL_LABEL = "CANCEL";

    public JPanel generate() 
    {
        JPanel customerWaitCard = new JPanel(new GridBagLayout());
                
        JLabel infoLabel = new JLabel(INFO_LABEL);
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setFont(new Font(Common.FONT, Font.PLAIN, 24));
        
        JButton cancelTrans = new JButton(CANCEL_LABEL);
        cancelTrans.setPreferredSize(new Dimension(150, 40));
        cancelTrans.addActionListener(_reboot);

        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.insets = new Insets(0, 0, 0, 0);
        // With weighty 1.0 on both rows, extra height is split evenly: the notice is centred in
        // the top half and the button sits at the top of the bottom half.
        gridBag.weighty = 1.0;
        
        gridBag.gridx = 0;
        gridBag.gridy = 0;
        gridBag.anchor = GridBagConstraints.CENTER;
        customerWaitCard.add(infoLabel, gridBag);
        
        gridBag.gridx = 0;
        gridBag.gridy = 1;
        gridBag.anchor = GridBagConstraints.PAGE_START;
        customerWaitCard.add(cancelTrans, gridBag);

        return customerWaitCard;
    }
    
    private ActionListener _reboot = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The controller is fetched at click time rather than being kept in a field.
            Controller controller = Controller.getInstance();
            controller.reboot();
        }
    };
    
    
    @Override
    public ScreenType getType() 
    {
        return Screen.ScreenType.CUSTOMER_WAIT_SCREEN;
    }
}
