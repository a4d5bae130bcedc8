/*
 * Shows an AWT form that collects a server name and port, which kinds of output files to produce,
 * and append-or-overwrite mode. Pressing Engage builds an SddAutoExtractReceiver from those values
 * and starts it, then closes the form. The extracted-data and SQL-data checkboxes are kept from
 * both being checked by itemStateChanged. Every control is placed through constrain, with labels
 * in grid column 0 and controls in column 1, one row per option.
 */
package its.app;

import its.backbone.sdd.SddReceiver;
import its.util.ErrorLogger;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *  GUI for setting up the options of an SddAutoExtractReceiver.
 */
class SddAutoExtractFrame extends Frame implements ActionListener, ItemListener
{
    public SddAutoExtractFrame() throws IllegalArgumentException
    {
        super("SddAutoExtract Control Panel");
        // constrain casts the container's layout to GridBagLayout, so this layout must be set
        // before any constrain call.
        this.setLayout(new GridBagLayout());

        constrain(this, new Label("Server Name:"), 0, 0, 1, 1);
        servertext = new TextField(30);
        servertext.setText("sdd-server.example");
        constrain(this, servertext, 1, 0, 1, 1);

        constrain(this, new Label("Server Port Number:"), 0, 1, 1, 1);
        serverporttext = new TextField(5);
        serverporttext.setText("8411");
        constrain(this, serverporttext, 1, 1, 1, 1);

        constrain(this, new Label("Produce Schema Files:"), 0, 2, 1, 1);
        schemabox = new Checkbox();
        schemabox.setState(true);
        constrain(this, schemabox, 1, 2, 1, 1);

        constrain(this, new Label("Produce Contents Files:"), 0, 3, 1, 1);
        contentsbox = new Checkbox();
        contentsbox.setState(true);
        constrain(this, contentsbox, 1, 3, 1, 1);

        constrain(this, new Label("Produce Extractor Files:"), 0, 4, 1, 1);
        extractorbox = new Checkbox();
        extractorbox.setState(true);
        constrain(this, extractorbox, 1, 4, 1, 1);

        constrain(this, new Label("Produce Blob Data Files:"), 0, 5, 1 ,1);
		blobbox = new Checkbox();
		blobbox.setState(true);
		constrain(this, blobbox, 1, 5, 1, 1);

		//radio button option
        constrain(this, new Label("Produce Extracted Data Files:"), 0, 6, 1, 1);
        extractedbox = new Checkbox();
        extractedbox.setState(true);
        extractedbox.addItemListener(this);
        constrain(this, extractedbox, 1, 6, 1, 1);

        constrain(this, new Label("Produce SQL Data Files:"), 0, 7, 1, 1);
        sqlbox = new Checkbox();
        // Starts unchecked because extractedbox starts checked, matching the exclusion rule in
        // itemStateChanged.
        sqlbox.setState(false);
        sqlbox.addItemListener(this);
        constrain(this, sqlbox, 1, 7, 1, 1);

        constrain(this, new Label("Append or Overwrite Data Files:"), 0, 8, 1, 1);
        choice = new Choice();
        choice.add("OverWrite");
        choice.add("Append");
        // Index 0 ("OverWrite") maps to append = false in actionPerformed; index 1 ("Append") maps
        // to true.
        choice.select(0);
        constrain(this, choice, 1, 8, 1, 1);

        constrain(this, new Label("Launch Receiver:"), 0, 9, 1, 1);
        engagebutton = new Button("Engage!");
        engagebutton.addActionListener(this);
        constrain(this, engagebutton, 1, 9, 1, 1);

        // pack sizes the window to the components' preferred sizes before it is shown.
        this.pack();
        this.show();
    }

    public static void main(String[] args)
    {
        new ErrorLogger();
        new SddAutoExtractFrame();
    }

    public void actionPerformed(ActionEvent ae)
    {
        try 
        {
            boolean appendoroverwrite = false;
            switch(choice.getSelectedIndex()) 
            {
                case 0:
                    appendoroverwrite = false;
                    break;
                case 1:
                    appendoroverwrite = true;
                    break;
                // Only reachable if the Choice holds an index other than the two items added in
                // the constructor.
                default:
                    throw new IllegalArgumentException("actionPerformed: unknown option: " +
                      choice.getSelectedItem());
            }
            // A non-numeric port makes parseInt throw NumberFormatException. The catch below
            // prints it and the form stays open, so the user can correct the value.
            SddReceiver r = new SddAutoExtractReceiver(
              servertext.getText(),
              Integer.parseInt(serverporttext.getText()),
              schemabox.getState(), contentsbox.getState(), extractorbox.getState(),
			  blobbox.getState(), extractedbox.getState(), sqlbox.getState(),
              appendoroverwrite);

            r.start();
            // The form is hidden and disposed only after the receiver has been constructed and
            // started without an exception.
            this.setVisible(false);
            this.dispose();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Checking one box clears the other. Unchecking either box changes nothing, so both may end up
     * unchecked.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        if(ie.getSource() == sqlbox && sqlbox.getState())
            extractedbox.setState(false);
        if(ie.getSource() == extractedbox && extractedbox.getState())
            sqlbox.setState(false);
    }

    /**
     * Each component keeps its preferred size (no fill, zero weights) and is anchored to the
     * top-left of its grid cell at column x, row y, spanning w by h cells.
     */
    public void constrain(Container container, Component component, int x, int y,
        int w, int h)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.0;
        c.weighty = 0.0;
        ((GridBagLayout)container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    /**
     * These null initializers run before the constructor body, which then replaces each one with a
     * real control.
     */
    private TextField servertext = null;
    private TextField serverporttext = null;

    private Checkbox schemabox = null;
    private Checkbox contentsbox = null;
    private Checkbox extractorbox = null;
	private Checkbox blobbox = null;
    private Checkbox extractedbox = null;
    private Checkbox sqlbox = null;

    private Choice choice = null;
    private Button engagebutton = null;
}
